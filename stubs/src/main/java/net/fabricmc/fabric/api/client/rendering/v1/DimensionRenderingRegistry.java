// Stand-in for Fabric API's DimensionRenderingRegistry: sky effects under the id that dimension types name.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;

public final class DimensionRenderingRegistry {
    private DimensionRenderingRegistry() {}

    public static void registerDimensionEffects(ResourceLocation key, DimensionSpecialEffects effects) {
        if (DimensionSpecialEffects.EFFECTS.putIfAbsent(key, effects) != null) {
            throw new IllegalArgumentException("Dimension effects " + key + " are already registered");
        }
    }
}
