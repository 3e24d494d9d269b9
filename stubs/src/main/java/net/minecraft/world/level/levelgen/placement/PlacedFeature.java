// Stand-in for Minecraft's PlacedFeature: a configured feature and where it is placed.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {
}
