// Stand-in for Minecraft's LevelReader: read access to a level's blocks, heights, biomes and registries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    int getSeaLevel();

    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getBiome(BlockPos pos);

    ChunkAccess getChunk(int chunkX, int chunkZ);

    RegistryAccess registryAccess();
}
