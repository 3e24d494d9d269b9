/*
 * Drives a fixed-position camera shot for travel. shoot stores the camera position, an actor
 * entity id and a fallback point to look at. It also arms a snap so the first frame points
 * straight at the target. frame then returns the position plus a yaw and pitch aimed at the top of
 * the actor's bounding box, or at the fallback point when the actor is not loaded. Later frames
 * ease toward the target using wall-clock milliseconds, and after stop, frame returns null.
 */
package dev.telvitor.common.cobblemonsafari.client.travel;

import dev.telvitor.common.cobblemonsafari.network.SafariTravelPayload;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class TravelCamera {

    private static final double TURN_TIME_MS = 120.0;

    // Share of the actor's bounding-box height the camera aims at.
    private static final double AIM_HEIGHT_SHARE = 1.0;

    public record Frame(Vec3 position, float yaw, float pitch) {}

    private static boolean active;
    private static int actorId = SafariTravelPayload.NO_ACTOR;
    private static Vec3 position = Vec3.ZERO;
    private static Vec3 fallbackLook = Vec3.ZERO;
    private static float yaw;
    private static float pitch;
    private static boolean snap;
    private static long lastFrameAt;

    private TravelCamera() {}

    public static void shoot(int actor, Vec3 camera, Vec3 look) {
        active = true;
        actorId = actor;
        position = camera;
        fallbackLook = look;
        snap = true;
    }

    public static void stop() {
        active = false;
        actorId = SafariTravelPayload.NO_ACTOR;
    }

    public static @Nullable Frame frame(float partialTick) {
        if (!active) {
            return null;
        }

        // Aim at the live actor while it exists; otherwise look at the fixed fallback point.
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 target = fallbackLook;
        // A negative actor id skips the entity lookup entirely.
        Entity actor = minecraft.level != null && actorId >= 0 ? minecraft.level.getEntity(actorId) : null;
        if (actor != null) {
            target = actor.getPosition(partialTick).add(0.0, actor.getBbHeight() * AIM_HEIGHT_SHARE, 0.0);
        }

        Vec3 toward = target.subtract(position);
        double flat = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
        // Uses the yaw convention where 0 faces +z and a target toward +x gives -90; pitch is
        // negative when the target is above the camera.
        float wantedYaw = (float) (Mth.atan2(-toward.x, toward.z) * Mth.RAD_TO_DEG);
        float wantedPitch = (float) (-Mth.atan2(toward.y, flat) * Mth.RAD_TO_DEG);

        long now = Util.getMillis();
        // Snapping on the first frame also avoids using a lastFrameAt value left over from an
        // earlier shot.
        if (snap) {
            yaw = wantedYaw;
            pitch = wantedPitch;
            snap = false;
        } else {
            // The eased step covers 1 - e^(-dt/120) of the remaining gap; for example, dt 16 ms
            // closes about 12.5% of it and dt 120 ms about 63%. wrapDegrees makes yaw turn the
            // short way, for example 20 degrees from 170 to -170 rather than 340.
            double weight = 1.0 - Math.exp(-(now - lastFrameAt) / TURN_TIME_MS);
            yaw += (float) (Mth.wrapDegrees(wantedYaw - yaw) * weight);
            pitch += (float) ((wantedPitch - pitch) * weight);
        }
        lastFrameAt = now;
        return new Frame(position, yaw, pitch);
    }
}
