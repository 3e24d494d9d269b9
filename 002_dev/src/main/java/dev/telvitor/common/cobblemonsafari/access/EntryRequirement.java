package dev.telvitor.common.cobblemonsafari.access;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * One condition a player must satisfy to enter a Safari session. A requirement
 * may apply a {@link #consume} effect once the entry is approved.
 */
public interface EntryRequirement {

    /** Null when the requirement is met, otherwise the message to show the player. */
    @Nullable Component check(ServerPlayer player);

    /** Applied after every requirement passed and the session started. */
    default void consume(ServerPlayer player) {
    }
}
