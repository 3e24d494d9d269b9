// Stand-in for Minecraft's VoxelShape: a block's shape as a union of boxes (unit-block coordinates).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> toAabbs() { return boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /**
     * This returns the same shape unchanged, while Minecraft's optimize merges the shape's boxes.
     */
    public VoxelShape optimize() { return this; }

    public double max(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes) max = Math.max(max, switch (axis) { case X -> box.maxX; case Y -> box.maxY; case Z -> box.maxZ; });
        return max;
    }

    public double min(Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (AABB box : boxes) min = Math.min(min, switch (axis) { case X -> box.minX; case Y -> box.minY; case Z -> box.minZ; });
        return min;
    }
}
