// Stand-in for Minecraft's ClipContext: a ray cast's ends and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public Block block() { return block; }

    public Fluid fluid() { return fluid; }

    /** Which block shapes stop the ray. */
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    /** Which fluids stop the ray. */
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
