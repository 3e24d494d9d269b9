// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

public interface RandomSource {
    static RandomSource create() { return new LegacyRandomSource(System.nanoTime()); }

    static RandomSource create(long seed) { return new LegacyRandomSource(seed); }

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    void setSeed(long seed);

    /**
     * Unlike Minecraft's RandomSource, which throws IllegalArgumentException when min is not below
     * maxExclusive, this stub does not check.
     */
    default int nextInt(int min, int maxExclusive) { return min + nextInt(maxExclusive - min); }
}
