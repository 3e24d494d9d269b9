// Stand-in for Minecraft's BoundingBox: an inclusive integer box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public class BoundingBox {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public boolean isInside(Vec3i pos) {
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    public boolean intersects(BoundingBox box) {
        return maxX >= box.minX && minX <= box.maxX && maxZ >= box.minZ && minZ <= box.maxZ && maxY >= box.minY && minY <= box.maxY;
    }

    /** The box around this one and the other. */
    public BoundingBox encapsulate(BoundingBox box) {
        // Returns a new box and leaves this one as it was, unlike Minecraft, whose encapsulate
        // widens this box in place and returns it.
        return new BoundingBox(Math.min(minX, box.minX), Math.min(minY, box.minY), Math.min(minZ, box.minZ), Math.max(maxX, box.maxX),
                Math.max(maxY, box.maxY), Math.max(maxZ, box.maxZ));
    }

    public int minX() { return minX; }

    public int minY() { return minY; }

    public int minZ() { return minZ; }

    public int maxX() { return maxX; }

    public int maxY() { return maxY; }

    public int maxZ() { return maxZ; }
}
