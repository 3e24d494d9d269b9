package dev.telvitor.common.cobblemonsafari.session;

import net.minecraft.server.level.ServerPlayer;

/** Observes session lifecycle changes without coupling the timer to presentation code. */
public interface SafariSessionListener {
    /**
     * Every hook defaults to doing nothing, so a listener overrides only the events it needs.
     */
    default void onStart(ServerPlayer player, SafariSession session) {}
    default void onTimeChanged(ServerPlayer player, SafariSession session, int previousTicks) {}
    default void onCatch(ServerPlayer player, SafariSession session, CatchRecord record) {}
    default void onEnd(ServerPlayer player, SafariSession session, SessionEndReason reason) {}
}
