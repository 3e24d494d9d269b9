// Stand-in for Minecraft's RotationSegment: a yaw as one of 16 segments (banners, signs).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.Mth;

public final class RotationSegment {
    private RotationSegment() {}

    public static float convertToDegrees(int segment) { return segment * 22.5F; }

    public static int convertToSegment(float degrees) { return Mth.floor(degrees * 16.0F / 360.0F + 0.5) & 15; }
}
