// Stand-in for Minecraft's Climate: the noise sampler biome sources are asked with (unused by the stand-in's sources).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** Samples the climate noises at a position. */
    public interface Sampler {}
}
