// Stand-in for Minecraft's Explosion: finds the blocks within its radius (explode), then removes them (finalizeExplosion).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** Collects the non-air blocks within the radius. */
    public void explode() {
        // Unlike Minecraft's explosion, which casts rays that blast resistance weakens and which
        // also hurts entities, this takes every non-air block in the sphere.
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            if (pos.distSqr(centre) <= radius * radius && !level.getBlockState(pos).isAir()) toBlow.add(pos);
        }
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    /** Removes the collected blocks. */
    public void finalizeExplosion(boolean spawnParticles) {
        for (BlockPos pos : toBlow) level.destroyBlock(pos, true);
    }
}
