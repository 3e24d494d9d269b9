/*
 * Runs after vanilla camera setup has placed the camera on the entity, so a travel-shot frame
 * overrides that result for the whole render, while a null frame leaves the vanilla camera
 * untouched.
 */
package dev.telvitor.common.cobblemonsafari.mixin.client;

import dev.telvitor.common.cobblemonsafari.client.travel.TravelCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the end of {@code Camera#setup}, replaces the camera's yaw, pitch and position with the current
 * travel-shot frame, when one is active.
 */
@Mixin(Camera.class)
public abstract class CameraTravelMixin {

    @Shadow protected abstract void setPosition(Vec3 position);

    @Shadow protected abstract void setRotation(float yaw, float pitch);

    /**
     * With require set to zero, a missing or renamed setup target makes the injection silently not
     * apply instead of failing mixin loading.
     */
    @Inject(method = "setup(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V", at = @At("TAIL"), require = 0)
    private void cobblemonSafari$travelShot(BlockGetter level, Entity entity, boolean detached,
            boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // The render's partial tick is handed through unchanged, so each rendered frame asks
        // TravelCamera afresh.
        TravelCamera.Frame frame = TravelCamera.frame(partialTick);
        if (frame != null) {
            setRotation(frame.yaw(), frame.pitch());
            setPosition(frame.position());
        }
    }
}
