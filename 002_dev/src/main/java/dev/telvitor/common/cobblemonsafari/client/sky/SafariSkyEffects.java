package dev.telvitor.common.cobblemonsafari.client.sky;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sky and fog effects for the Safari: a normal sky with clouds, a tinted sunrise/sunset band, and fog
 * that darkens with daylight.
 */
public final class SafariSkyEffects extends DimensionSpecialEffects {
    /** Height of the cloud layer. */
    private static final float CLOUD_HEIGHT = 170.0F;

    /** Half-width of the sunrise/sunset band, measured on the sun's elevation (cosine of its angle). */
    private static final float TWILIGHT_WINDOW = 0.45F;

    /** Colour-channel multipliers of the sunrise/sunset band. */
    private static final float SUNSET_RED = 1.0F;
    private static final float SUNSET_GREEN = 0.52F;
    private static final float SUNSET_BLUE = 0.42F;

    /** Fog colour multipliers at no daylight. */
    private static final float FOG_NIGHT_RED = 0.10F;
    private static final float FOG_NIGHT_GREEN = 0.08F;
    private static final float FOG_NIGHT_BLUE = 0.06F;

    /** Reused result buffer for the sunrise colour. */
    private final float[] sunriseColor = new float[4];

    public SafariSkyEffects() {
        // Vanilla parameters in order: cloud level 170, hasGround true, normal sky, no forced
        // bright lightmap, no constant ambient light.
        super(CLOUD_HEIGHT, true, SkyType.NORMAL, false, false);
    }

    /** A coloured band around the horizon at sunrise and sunset, or null outside it. */
    @Override
    public @Nullable float[] getSunriseColor(float timeOfDay, float partialTicks) {
        // The sun's elevation: +1 at noon (timeOfDay 0), -1 at midnight (0.5), 0 at sunrise/sunset.
        float elevation = Mth.cos(timeOfDay * Mth.TWO_PI);

        // Outside elevation -0.45..0.45 there is no band at all.
        if (elevation < -TWILIGHT_WINDOW || elevation > TWILIGHT_WINDOW) {
            return null;
        }

        // Position across the band, 0..1 from its night edge to its day edge.
        float across = elevation / TWILIGHT_WINDOW * 0.5F + 0.5F;

        // Opaque in the middle of the band, fading to almost nothing at both edges.
        float alpha = 1.0F - (1.0F - Mth.sin(across * Mth.PI)) * 0.99F;

        // Fixed channel multipliers over a profile that brightens towards the day edge.
        sunriseColor[0] = SUNSET_RED * (across * 0.25F + 0.75F);
        sunriseColor[1] = SUNSET_GREEN * (across * across * 0.6F + 0.4F);
        sunriseColor[2] = SUNSET_BLUE * (across * across * 0.5F + 0.5F);

        // Squared for a softer falloff towards the edges.
        sunriseColor[3] = alpha * alpha;

        // The same array is returned on every call, so each call overwrites the previous result.
        return sunriseColor;
    }

    /** Scales the fog colour with daylight, down to a dim warm floor at night. */
    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 biomeFogColor, float daylight) {
        // Daylight 0 scales the fog by (0.10, 0.08, 0.06), and daylight 1 leaves it unchanged.
        return biomeFogColor.multiply(
                daylight * 0.90F + 0.10F,
                daylight * 0.92F + 0.08F,
                daylight * 0.94F + 0.06F
        );
    }

    /** No thick fog anywhere in the dimension. */
    @Override
    public boolean isFoggyAt(int x, int y) {
        return false;
    }
}
