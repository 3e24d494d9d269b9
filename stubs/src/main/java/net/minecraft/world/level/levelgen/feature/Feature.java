// Stand-in for Minecraft's Feature: a kind of world decoration (trees, wells, lakes...), placed by world generation.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public abstract class Feature<FC> {
    public static final Feature<NoneFeatureConfiguration> DESERT_WELL = register("desert_well", new DesertWellFeature());
    public static final Feature<NoneFeatureConfiguration> FOSSIL = register("fossil", new FossilFeature());
    public static final Feature<LakeFeature.Configuration> LAKE = register("lake", new LakeFeature());

    private final Function<JsonObject, FC> configuration;

    /** {@code configuration} reads a configured feature's "config" (the game reads it with a codec). */
    protected Feature(Function<JsonObject, FC> configuration) { this.configuration = configuration; }

    private static <C, F extends Feature<C>> F register(String name, F feature) {
        return Registry.register(BuiltInRegistries.FEATURE, ResourceLocation.withDefaultNamespace(name), feature);
    }

    /** This feature with the settings of a configured feature's "config". */
    public ConfiguredFeature<FC, Feature<FC>> configured(JsonObject config) { return new ConfiguredFeature<>(this, configuration.apply(config)); }

    public boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, generator, random, origin, config));
    }

    /** Places the feature at the context's origin; whether it did. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
