package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.worldgen.SafariFeatureFilter;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips the building-type features (wells, fossils, the Pokémon mod's structures) that the
 * Safari does not allow, before any of their positions is worked out.
 */
@Mixin(PlacedFeature.class)
public abstract class PlacedFeatureMixin {

    @Inject(method = "placeWithBiomeCheck", at = @At("HEAD"), cancellable = true)
    private void cobblemonSafari$refuseFeature(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin,
            CallbackInfoReturnable<Boolean> cir) {
        if (SafariFeatureFilter.refuses((PlacedFeature) (Object) this, level, generator)) {
            cir.setReturnValue(false);
        }
    }
}
