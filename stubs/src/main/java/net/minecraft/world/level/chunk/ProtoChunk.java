// Stand-in for Minecraft's ProtoChunk: a chunk still being generated; the stand-in's holds its structure starts and references.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public class ProtoChunk extends ChunkAccess {
    /** Whether its references (STRUCTURE_REFERENCES) are worked out, beside its starts. */
    private boolean referencesDone;

    public ProtoChunk(ChunkPos pos, LevelHeightAccessor heightAccessor) { super(pos, heightAccessor); }

    public boolean referencesDone() { return referencesDone; }

    public void setReferencesDone() { referencesDone = true; }
}
