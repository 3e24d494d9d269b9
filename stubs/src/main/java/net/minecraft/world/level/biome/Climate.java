// Stand-in for Minecraft's Climate: the noise sampler biome sources are asked with (the stand-in's keeps only the seed).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** Samples the climate noises at a position; the stand-in's noises are the level's seed alone. */
    public record Sampler(long seed) {}
}
