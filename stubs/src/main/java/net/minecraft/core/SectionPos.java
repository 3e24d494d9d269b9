// Stand-in for Minecraft's SectionPos: block to 16-block section coordinates.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

/** A 16-block cube of a level, by section coordinates. */
public record SectionPos(int x, int y, int z) {
    public static SectionPos of(ChunkPos chunk, int sectionY) { return new SectionPos(chunk.x, sectionY, chunk.z); }

    /** The lowest section of the chunk. */
    public static SectionPos bottomOf(ChunkAccess chunk) { return of(chunk.getPos(), blockToSectionCoord(chunk.getMinBuildHeight())); }

    public static int blockToSectionCoord(int block) { return block >> 4; }

    public static int blockToSectionCoord(double block) { return (int) Math.floor(block) >> 4; }
}
