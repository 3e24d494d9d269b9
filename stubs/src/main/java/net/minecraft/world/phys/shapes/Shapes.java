// Stand-in for Minecraft's Shapes: the empty and full block shapes, boxes and unions.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {}

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape empty() { return EMPTY; }

    /**
     * Minimums above maximums are accepted here, unlike Minecraft, which throws
     * IllegalArgumentException for them.
     */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) boxes.addAll(other.toAabbs());
        return new VoxelShape(boxes);
    }

    /** Whether one of the boxes fills the whole block. */
    public static boolean isFullBlock(VoxelShape shape) {
        for (AABB box : shape.toAabbs()) {
            if (box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1) return true;
        }
        return false;
    }
}
