// Stand-in for Minecraft's PathfinderMob: a mob that walks, kept within a home area.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    /** Keeps the mob within radius blocks of the centre. */
    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() { return restrictCenter; }

    public float getRestrictRadius() { return restrictRadius; }
}
