package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.reset.SafariMapReset;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixes the current map's salt into the seed of the Safari level, so each new map gets new
 * terrain while the other dimensions keep the world's seed.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    /**
     * The level's generator reads the seed from here when the level is built, so a level created
     * after a reset generates from the new salt.
     */
    @Inject(method = "getSeed()J", at = @At("RETURN"), cancellable = true)
    private void cobblemonSafari$saltSafariSeed(CallbackInfoReturnable<Long> cir) {
        cir.setReturnValue(SafariMapReset.seedFor((ServerLevel) (Object) this, cir.getReturnValueJ()));
    }
}
