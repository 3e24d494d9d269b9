package dev.telvitor.common.cobblemonsafari.capture;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;

import dev.telvitor.common.cobblemonsafari.client.SafariClientState;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.loan.LoanedBalls;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps capture inside the Safari rules, reading the permitted balls from the
 * rules on either side of the wire:
 * <ul>
 *   <li>Raw use: clicks with a barred ball are cancelled on the client and on
 *       the server.</li>
 *   <li>Hit: a barred ball striking a Pokemon in the Safari is cancelled.</li>
 * </ul>
 */
public final class CaptureGuard {
    private CaptureGuard() {}

    public static void register() {
        // HIGHEST priority so the cancellation lands before lower-priority subscribers handle the
        // hit.
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.HIGHEST, CaptureGuard::onBallHit);
    }

    /**
     * Whether clicking with this stack must be cancelled. Outside the Safari,
     * loaned balls are blocked; inside, balls missing from the allowlist are.
     */
    public static boolean shouldBlockUse(Player player, ItemStack stack) {
        ResourceLocation ballId = BallRules.ballId(stack);
        if (ballId == null) {
            return false;
        }
        Level level = player.level();
        boolean inSafari;
        Set<ResourceLocation> allowed;
        // The client decides from the last synced rules packet and the server from its own config,
        // so both reach the same verdict once rules have arrived.
        if (level.isClientSide()) {
            ResourceLocation safari = SafariClientState.safariDimension();
            allowed = SafariClientState.allowedBalls();
            inSafari = safari != null && level.dimension().location().equals(safari);
            // Without the rules packet in hand the client cannot know the
            // allowlist; the server still enforces it either way.
            if (allowed == null) {
                // This early return also skips the loaned-ball check until the rules packet
                // arrives.
                return false;
            }
        } else {
            inSafari = SafariDimensions.isSafari(level);
            allowed = SafariConfigManager.allowedBalls();
        }
        // The allowlist applies only inside the Safari. Outside it, only loaned balls are refused.
        if (!inSafari) {
            if (LoanedBalls.isLoaned(stack)) {
                player.displayClientMessage(Component.translatable("cobblemon_safari.message.loaned_ball_outside"), true);
                return true;
            }
            return false;
        }
        if (BallRules.isAllowed(ballId, allowed)) {
            return false;
        }
        player.displayClientMessage(notAllowedMessage(stack), true);
        return true;
    }

    /**
     * Server-side hit check. It tests the Pokemon's level, not the thrower's, and does not look at
     * loaned balls.
     */
    private static void onBallHit(ThrownPokeballHitEvent event) {
        EmptyPokeBallEntity ball = event.getPokeBall();
        if (!SafariDimensions.isSafari(event.getPokemon().level())) {
            return;
        }
        if (BallRules.isAllowed(ball.getPokeBall().getName(), SafariConfigManager.allowedBalls())) {
            return;
        }
        event.cancel();
        // With no owner, or a non-player owner, the hit is still cancelled but no message is
        // shown.
        Entity owner = ball.getOwner();
        if (owner instanceof Player player) {
            // The thrown entity holds no stack, so the ball's name comes from its item's default
            // instance.
            player.displayClientMessage(notAllowedMessage(ball.getPokeBall().item().getDefaultInstance()), true);
        }
    }

    private static Component notAllowedMessage(ItemStack stack) {
        return Component.translatable("cobblemon_safari.message.ball_not_allowed", stack.getHoverName());
    }
}
