// Stand-in for Minecraft's Camera: where the client looks from, set up each frame from the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    /** Follows the entity's eyes (first person) with its rotation. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getPosition(partialTick).add(0.0, entity.getEyeHeight(), 0.0));
    }

    protected void setPosition(Vec3 position) { this.position = position; }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() { return position; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }
}
