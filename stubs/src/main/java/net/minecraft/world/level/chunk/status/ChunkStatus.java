// Stand-in for Minecraft's ChunkStatus: how far a chunk's generation has gone.
package net.minecraft.world.level.chunk.status;

/**
 * Only four statuses exist here; the game has more between them.
 */
public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
