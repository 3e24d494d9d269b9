package dev.telvitor.common.cobblemonsafari.worldgen;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Keeps building-type placed features out of Safari worlds, unless the placed feature is tagged
 * {@link #ALLOWED_IN_SAFARI}.
 */
public final class SafariFeatureFilter {
    public static final TagKey<PlacedFeature> ALLOWED_IN_SAFARI =
            TagKey.create(Registries.PLACED_FEATURE, CobblemonSafari.id("allowed_in_safari"));

    /**
     * The feature types that place buildings or buried remains. Every other feature type passes
     * untouched.
     */
    private static final Set<ResourceLocation> BUILDING_FEATURE_TYPES = Set.of(
            ResourceLocation.fromNamespaceAndPath("cobblemon", "structure"),
            ResourceLocation.withDefaultNamespace("desert_well"),
            ResourceLocation.withDefaultNamespace("fossil"));

    private SafariFeatureFilter() {
    }

    /** True if this single placed feature should not generate in the Safari Zone. */
    public static boolean refuses(PlacedFeature feature, WorldGenLevel level, ChunkGenerator generator) {
        // The cached Safari check comes first, so features in other worlds never reach the
        // registry lookups below.
        if (!SafariStructureFilter.isSafari(generator.getBiomeSource())) {
            return false;
        }

        ConfiguredFeature<?, ?> configured = feature.feature().value();
        Feature<?> type = configured.feature();
        ResourceLocation typeId = BuiltInRegistries.FEATURE.getKey(type);
        // A feature type with no registry key passes, as does any type outside the building set.
        if (typeId == null || !BUILDING_FEATURE_TYPES.contains(typeId)) {
            return false;
        }

        // Tags belong to registry holders, so the bare placed feature is wrapped through the
        // level's placed-feature registry before the tag test.
        Holder<PlacedFeature> holder =
                level.registryAccess().registryOrThrow(Registries.PLACED_FEATURE).wrapAsHolder(feature);
        return !holder.is(ALLOWED_IN_SAFARI);
    }
}
