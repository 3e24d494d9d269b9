// Stand-in for Minecraft's BiomeGenerationSettings: a biome's placed features, per decoration step.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());

    /**
     * This matches by identity, while Minecraft's set lookup also matches an equal feature.
     */
    public boolean hasFeature(PlacedFeature feature) {
        return features.stream().anyMatch(step -> step.stream().anyMatch(holder -> holder.value() == feature));
    }
}
