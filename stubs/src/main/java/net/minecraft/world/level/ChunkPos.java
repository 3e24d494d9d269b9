// Stand-in for Minecraft's ChunkPos: a 16x16 column's chunk coordinates.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) { this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())); }

    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public long toLong() { return asLong(x, z); }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }

    public int getMiddleBlockX() { return (x << 4) + 8; }

    public int getMiddleBlockZ() { return (z << 4) + 8; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }

    /**
     * Unlike Minecraft's ChunkPos, which mixes x and z with its own formula, this stub hashes the
     * packed long.
     */
    @Override public int hashCode() { return Long.hashCode(toLong()); }

    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
