/*
 * Subscribes to Cobblemon's pre-start battle event and, unless the config enables battles, cancels
 * any battle with at least one player standing in a safari level, attaching a translatable reason.
 * The config flag is read at each battle start rather than once at registration.
 */
package dev.telvitor.common.cobblemonsafari.battle;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cancels every battle that involves a player inside the safari dimension,
 * unless {@code battles.enabled} is turned on.
 */
public final class BattleGuard {
    private BattleGuard() {}

    public static void register() {
        // HIGHEST priority lets this check run ahead of handlers subscribed at lower priority.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST, BattleGuard::onBattleStart);
    }

    private static void onBattleStart(BattleStartedEvent.Pre event) {
        if (SafariConfigManager.get().battles.enabled) return;
        for (ServerPlayer player : event.getBattle().getPlayers()) {
            // One player in the safari is enough; the return skips the remaining players once the
            // battle is cancelled.
            if (SafariDimensions.isSafari(player.level())) {
                event.setReason(Component.translatable("cobblemon_safari.message.battle_not_allowed"));
                event.cancel();
                return;
            }
        }
    }
}
