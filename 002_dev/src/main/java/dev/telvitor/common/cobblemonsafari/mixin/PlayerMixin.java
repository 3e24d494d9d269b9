package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.protection.SafariProtection;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps players from getting hungry in the Safari when the protection asks for it.
 */
@Mixin(Player.class)
public abstract class PlayerMixin {

    /**
     * Every action that tires the player (sprinting, jumping, attacking...) goes through here.
     */
    @Inject(method = "causeFoodExhaustion(F)V", at = @At("HEAD"), cancellable = true)
    private void cobblemonSafari$noHungerInSafari(float exhaustion, CallbackInfo ci) {
        if (SafariProtection.shouldIgnoreExhaustion((Player) (Object) this)) {
            ci.cancel();
        }
    }
}
