// Stand-in for Minecraft's RandomState: the seeded noises a generator samples.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public class RandomState {
    private final long seed;
    private final Climate.Sampler sampler;
    private final Map<ResourceLocation, NormalNoise> noises = new ConcurrentHashMap<>();

    public RandomState(long seed) {
        this.seed = seed;
        this.sampler = new Climate.Sampler(seed);
    }

    public long seed() { return seed; }

    public Climate.Sampler sampler() { return sampler; }

    /** The noise of that id, seeded from the level seed and the id, made on first use. */
    public NormalNoise getOrCreateNoise(ResourceLocation id, NormalNoise.NoiseParameters parameters) {
        return noises.computeIfAbsent(id, key -> NormalNoise.create(RandomSource.create(seed ^ key.toString().hashCode() * 0x9E3779B97F4A7C15L), parameters));
    }
}
