// Stand-in for Minecraft's StructureManager: a level's view of the structures generated in it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) { this.level = level; }

    /** Whether a structure reaches into the position's chunk. */
    public boolean hasAnyStructureAt(BlockPos pos) {
        return level.getChunkSource().getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()),
                ChunkStatus.STRUCTURE_REFERENCES, true).hasAnyStructureReferences();
    }
}
