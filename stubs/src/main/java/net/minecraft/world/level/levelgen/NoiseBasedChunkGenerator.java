// Stand-in for Minecraft's NoiseBasedChunkGenerator: terrain from the final density of a level's noise settings.
package net.minecraft.world.level.levelgen;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Solid where the final density is positive, water up to sea level, air above; the density is evaluated at every
 * noise cell's height (size_vertical × 4 blocks) and interpolated between. The surface is as the flat generator's:
 * grass on top of solid ground open to the sky, three blocks of dirt below (dirt only under water), stone under that.
 * Each level (random state) keeps the columns it has evaluated.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final DensityFunction finalDensity;
    private final int minY;
    private final int height;
    private final int cellHeight;
    private final Map<RandomState, Terrain> terrains = Collections.synchronizedMap(new WeakHashMap<>());
    /** The last level asked for, which is nearly always the next. */
    private volatile Bound last;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, int seaLevel, DensityFunction finalDensity, int minY, int height, int cellHeight) {
        super(biomeSource, seaLevel);
        this.finalDensity = finalDensity;
        this.minY = minY;
        this.height = height;
        this.cellHeight = cellHeight;
    }

    @Override public BlockState baseState(int x, int y, int z, RandomState random) {
        Ground ground = terrain(random).column(x, z);
        if (!ground.solid(y)) return y <= getSeaLevel() && y >= minY ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        int covered = 0;
        while (covered < 4 && ground.solid(y + covered + 1)) covered++;
        if (covered == 0 && y >= getSeaLevel()) return Blocks.GRASS_BLOCK.defaultBlockState();
        return covered <= 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    @Override public int generatedTop(int x, int z, RandomState random) {
        return Math.max(terrain(random).column(x, z).top(), getSeaLevel());
    }

    private Terrain terrain(RandomState random) {
        Bound bound = last;
        if (bound != null && bound.random() == random) return bound.terrain();
        Terrain terrain = terrains.computeIfAbsent(random, r -> new Terrain(DensityFunctions.bind(finalDensity, r)));
        last = new Bound(random, terrain);
        return terrain;
    }

    private record Bound(RandomState random, Terrain terrain) {}

    /** One level's bound final density and the columns evaluated with it. */
    private final class Terrain {
        private final DensityFunction density;
        private final Map<Long, Ground> columns = new ConcurrentHashMap<>();

        Terrain(DensityFunction density) {
            this.density = density;
        }

        Ground column(int x, int z) {
            // Spread, so that the key's hash (x ^ z for the plain key) does not pile columns into a few buckets.
            return columns.computeIfAbsent(ChunkPos.asLong(x, z) * 0x9E3779B97F4A7C15L, key -> evaluate(x, z));
        }

        private Ground evaluate(int x, int z) {
            DensityFunctions.Column column = new DensityFunctions.Column(x, z);
            double[] corners = new double[height / cellHeight + 1];
            for (int cell = 0; cell < corners.length; cell++) corners[cell] = density.compute(column.at(minY + cell * cellHeight));
            long[] solid = new long[(height + 63) / 64];
            int top = minY - 1;
            for (int dy = 0; dy < height; dy++) {
                int cell = dy / cellHeight;
                if (Mth.lerp((dy % cellHeight) / (double) cellHeight, corners[cell], corners[cell + 1]) > 0) {
                    solid[dy >> 6] |= 1L << (dy & 63);
                    top = minY + dy;
                }
            }
            return new Ground(solid, minY, top);
        }
    }

    /** A column's solid blocks, one bit per y from the bottom, and its highest solid y. */
    private record Ground(long[] bits, int minY, int top) {
        boolean solid(int y) {
            int dy = y - minY;
            return dy >= 0 && y <= top && (bits[dy >> 6] & 1L << (dy & 63)) != 0;
        }
    }
}
