// Stand-in for Minecraft's StructurePlacement: where a structure set may start.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    /** Whether a structure of the set starts in this chunk, as far as the placement says. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return isPlacementChunk(state, chunkX, chunkZ) && applyAdditionalChunkRestrictions(chunkX, chunkZ, state.getLevelSeed());
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    /** Extra per-chunk conditions (frequency); the stand-in's placements have none. */
    public boolean applyAdditionalChunkRestrictions(int chunkX, int chunkZ, long seed) { return true; }
}
