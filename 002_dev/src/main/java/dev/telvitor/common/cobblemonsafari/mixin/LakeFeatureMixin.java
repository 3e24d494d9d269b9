package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.worldgen.LakeGuard;

import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.LakeFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps a lake off the chunks of the structures tagged to keep lakes away, so none floods or
 * undercuts them.
 */
@Mixin(LakeFeature.class)
public abstract class LakeFeatureMixin {

    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void cobblemonSafari$guardLake(FeaturePlaceContext<LakeFeature.Configuration> context, CallbackInfoReturnable<Boolean> cir) {
        if (LakeGuard.refuses(context.level(), context.origin())) {
            cir.setReturnValue(false);
        }
    }
}
