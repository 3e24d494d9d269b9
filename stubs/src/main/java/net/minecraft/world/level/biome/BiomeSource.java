// Stand-in for Minecraft's BiomeSource: which biome lies where. The stand-in lays its biomes out in
// 256-block cells, picked from the list by a hash of the cell.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;

public class BiomeSource {
    private final List<Holder<Biome>> biomes;

    public BiomeSource(List<Holder<Biome>> biomes) {
        if (biomes.isEmpty()) throw new IllegalArgumentException("A biome source needs at least one biome");
        this.biomes = List.copyOf(biomes);
    }

    public Set<Holder<Biome>> possibleBiomes() { return new LinkedHashSet<>(biomes); }

    /** Quart (4-block) coordinates, as Minecraft passes them. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        long cell = Mth.getSeed(quartX >> 6, 0, quartZ >> 6);
        return biomes.get((int) Math.floorMod(cell, (long) biomes.size()));
    }
}
