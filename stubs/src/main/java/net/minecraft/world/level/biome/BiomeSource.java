// Stand-in for Minecraft's BiomeSource.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.Mth;

/**
 * Which biome lies where. The stand-in keeps each biome's depth range (0 at the surface, growing 1 per 128
 * blocks down) and lays the biomes fitting a depth out in 256-block cells, picked by a hash of the cell and the
 * sampler's seed (another seed, another layout).
 */
public class BiomeSource {
    private static final int SURFACE_Y = 64;
    private final List<Entry> entries;

    public BiomeSource(List<Entry> entries) {
        if (entries.isEmpty()) throw new IllegalArgumentException("A biome source needs at least one biome");
        this.entries = List.copyOf(entries);
    }

    public Set<Holder<Biome>> possibleBiomes() {
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (Entry entry : entries) biomes.add(entry.biome());
        return biomes;
    }

    /** Quart (4-block) coordinates, as Minecraft passes them. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        float depth = Math.max(0, (SURFACE_Y - QuartPos.toBlock(quartY)) / 128.0F);
        List<Entry> fitting = new ArrayList<>();
        float closest = Float.MAX_VALUE;
        for (Entry entry : entries) {
            float distance = depth < entry.minDepth() ? entry.minDepth() - depth : depth > entry.maxDepth() ? depth - entry.maxDepth() : 0;
            if (distance < closest) fitting.clear();
            if (distance <= closest) {
                closest = distance;
                fitting.add(entry);
            }
        }
        long cell = Mth.getSeed(quartX >> 6, 0, quartZ >> 6) ^ sampler.seed();
        return fitting.get((int) Math.floorMod(cell, (long) fitting.size())).biome();
    }

    /** A biome and the depths it spans. */
    public record Entry(Holder<Biome> biome, float minDepth, float maxDepth) {}
}
