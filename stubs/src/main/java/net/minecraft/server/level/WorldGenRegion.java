// Stand-in for Minecraft's WorldGenRegion: the level as a chunk's decoration sees it, without loading (or decorating) other chunks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Blocks are placed in the decorated chunk only (what falls outside it is left out); other chunks are read as
 * loaded, or as generated, and are handed out with their structures worked out.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final LevelChunk chunk;

    public WorldGenRegion(ServerLevel level, LevelChunk chunk) {
        this.level = level;
        this.chunk = chunk;
    }

    private boolean inChunk(int x, int z) {
        return SectionPos.blockToSectionCoord(x) == chunk.getPos().x && SectionPos.blockToSectionCoord(z) == chunk.getPos().z;
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (inChunk(pos.getX(), pos.getZ())) return chunk.getBlockState(pos);
        LevelChunk loaded = level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        return loaded != null ? loaded.getBlockState(pos) : level.getChunkSource().getGenerator().baseState(pos.getX(), pos.getY(), pos.getZ(), level.getChunkSource().randomState());
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return inChunk(pos.getX(), pos.getZ()) ? chunk.getBlockEntity(pos) : null; }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!inChunk(pos.getX(), pos.getZ()) || pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old.getBlock() != state.getBlock() && chunk.getBlockEntity(pos) != null) chunk.removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock block && chunk.getBlockEntity(pos) == null) {
            BlockEntity created = block.newBlockEntity(pos.immutable(), state);
            if (created != null) chunk.setBlockEntity(created);
        }
        return true;
    }

    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        if (inChunk(x, z)) return chunk.getHeight(type, x & 15, z & 15) + 1;
        return level.getChunkSource().getGenerator().getBaseHeight(x, z, type, level, level.getChunkSource().randomState());
    }

    @Override public ChunkAccess getChunk(int chunkX, int chunkZ) {
        return chunk.getPos().x == chunkX && chunk.getPos().z == chunkZ ? chunk : level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.STRUCTURE_REFERENCES, true);
    }

    @Override public Holder<Biome> getBiome(BlockPos pos) { return level.getBiome(pos); }

    @Override public int getSeaLevel() { return level.getSeaLevel(); }

    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }

    @Override public int getMaxBuildHeight() { return level.getMaxBuildHeight(); }

    @Override public RegistryAccess registryAccess() { return level.registryAccess(); }

    @Override public long getSeed() { return level.getSeed(); }

    @Override public ServerLevel getLevel() { return level; }
}
