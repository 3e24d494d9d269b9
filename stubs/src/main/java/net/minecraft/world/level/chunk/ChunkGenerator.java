// Stand-in for Minecraft's ChunkGenerator. The stand-in generates flat terrain.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Stone, three layers of dirt and grass with its top at sea level, under the biomes of its biome source.
 */
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final int seaLevel;

    public ChunkGenerator(BiomeSource biomeSource, int seaLevel) {
        this.biomeSource = biomeSource;
        this.seaLevel = seaLevel;
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    public int getSeaLevel() { return seaLevel; }

    /** The generated block at a position, before anything is placed. */
    public BlockState baseState(int x, int y, int z, RandomState random) {
        if (y > seaLevel) return Blocks.AIR.defaultBlockState();
        if (y == seaLevel) return Blocks.GRASS_BLOCK.defaultBlockState();
        return y >= seaLevel - 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /** The y of the column's highest generated block that is not air. */
    public int generatedTop(int x, int z, RandomState random) { return seaLevel; }

    /** The height of the generated column: one above its top counted block. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int y = Math.min(level.getMaxBuildHeight() - 1, generatedTop(x, z, random)); y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(baseState(x, y, z, random))) return y + 1;
        }
        return level.getMinBuildHeight();
    }
}
