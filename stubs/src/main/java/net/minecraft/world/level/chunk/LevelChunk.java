// Stand-in for Minecraft's LevelChunk: a 16x16 column's placed blocks (over its generated terrain) and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkGenerator generator;
    private final RandomState random;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Placed blocks that give off light. */
    private final java.util.Set<BlockPos> lightSources = new java.util.HashSet<>();
    /** Per column, the highest y a block was placed at. */
    private final int[] highestPlaced = new int[256];
    private boolean unsaved;

    /** A chunk over generated terrain, or all air when {@code generator} is null. */
    public LevelChunk(Level level, ChunkPos pos, ChunkGenerator generator, RandomState random) {
        super(pos, level);
        this.level = level;
        this.generator = generator;
        this.random = random;
        java.util.Arrays.fill(highestPlaced, Integer.MIN_VALUE);
    }

    public Level getLevel() { return level; }

    public BlockState getBlockState(BlockPos at) {
        if (at.getY() < level.getMinBuildHeight() || at.getY() >= level.getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        BlockState state = placed.get(at);
        if (state != null) return state;
        return generator == null ? Blocks.AIR.defaultBlockState() : generator.baseState(at.getX(), at.getY(), at.getZ(), random);
    }

    public FluidState getFluidState(BlockPos at) { return getBlockState(at).getFluidState(); }

    /** Places the state and returns the one it replaced. */
    public BlockState setBlockState(BlockPos at, BlockState state, boolean moved) {
        BlockState old = getBlockState(at);
        BlockPos key = at.immutable();
        placed.put(key, state);
        if (state.getLightEmission() > 0) lightSources.add(key);
        else lightSources.remove(key);
        int column = (at.getX() & 15) << 4 | (at.getZ() & 15);
        highestPlaced[column] = Math.max(highestPlaced[column], at.getY());
        unsaved = true;
        return old;
    }

    /** The y of the highest block that counts for the heightmap in a column (local x, z), or one below the floor. */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        int x = pos.getMinBlockX() + (localX & 15), z = pos.getMinBlockZ() + (localZ & 15);
        // Nothing above the highest placed block or the generated ground counts.
        int generatedTop = generator == null ? level.getMinBuildHeight() - 1 : generator.generatedTop(x, z, random);
        int top = Math.min(level.getMaxBuildHeight() - 1, Math.max(highestPlaced[(localX & 15) << 4 | (localZ & 15)], generatedTop));
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = top; y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(at.set(x, y, z)))) return y;
        }
        return level.getMinBuildHeight() - 1;
    }

    /** The brightest light reaching the position from this chunk's light sources, one level less per block. */
    public int blockLightAt(BlockPos at) {
        int light = 0;
        for (BlockPos source : lightSources) {
            int distance = Math.abs(source.getX() - at.getX()) + Math.abs(source.getY() - at.getY()) + Math.abs(source.getZ() - at.getZ());
            light = Math.max(light, getBlockState(source).getLightEmission() - distance);
        }
        return light;
    }

    public BlockEntity getBlockEntity(BlockPos at) { return blockEntities.get(at); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        unsaved = true;
    }

    public void removeBlockEntity(BlockPos at) {
        BlockEntity old = blockEntities.remove(at);
        if (old != null) old.setRemoved();
        unsaved = true;
    }

    /** The placed blocks, by position, for saving. */
    public Map<BlockPos, BlockState> placedBlocks() { return placed; }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }

    public boolean isUnsaved() { return unsaved; }
}
