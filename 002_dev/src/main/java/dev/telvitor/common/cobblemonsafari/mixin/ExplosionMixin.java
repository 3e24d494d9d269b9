package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.protection.SafariProtection;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Empties the explosion's block list once the blast has been applied, so where the safari protection
 * asks for it entities are still hit but the terrain stays intact.
 */
@Mixin(Explosion.class)
public abstract class ExplosionMixin {

    @Shadow @Final private Level level;

    /**
     * Runs at the end of explode(), after entities have been hit. Clearing the list here leaves
     * the later block-breaking step nothing to destroy.
     */
    @Inject(method = "explode()V", at = @At("TAIL"))
    private void cobblemonSafari$keepBlocksInSafari(CallbackInfo ci) {
        if (SafariProtection.shouldKeepBlocksFromExplosion(this.level)) {
            ((Explosion) (Object) this).getToBlow().clear();
        }
    }
}
