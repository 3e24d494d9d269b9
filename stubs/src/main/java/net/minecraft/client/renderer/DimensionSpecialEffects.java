// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky, clouds and fog (nothing is drawn).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    public enum SkyType { NONE, NORMAL, END }

    /** The effects by the id that dimension types name; the loaders add the mods' here. */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();

    protected DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
            boolean constantAmbientLight) {
    }

    public float[] getSunriseColor(float timeOfDay, float partialTicks) { return null; }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int y);
}
