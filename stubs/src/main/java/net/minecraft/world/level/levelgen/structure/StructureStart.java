// Stand-in for Minecraft's StructureStart: a structure generated from one chunk, as its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() { return structure; }

    public ChunkPos getChunkPos() { return chunkPos; }

    public List<StructurePiece> getPieces() { return pieces; }

    /** The box around all the pieces. */
    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.getFirst().getBoundingBox();
        for (StructurePiece piece : pieces) box = box.encapsulate(piece.getBoundingBox());
        return box;
    }

    /** Places the parts of the pieces that lie in the box (a chunk's). */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox box,
            ChunkPos chunkPos) {
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(box)) piece.postProcess(level, structureManager, generator, random, box, chunkPos);
        }
    }
}
