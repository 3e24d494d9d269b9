// Stand-in for Minecraft's RenderType: how a buffer's quads are drawn (its name and texture, if any).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType text(ResourceLocation texture) { return new RenderType("text", texture); }

    public static RenderType textBackground() { return new RenderType("text_background", null); }

    public static RenderType translucent() { return new RenderType("translucent", null); }

    public static RenderType entityCutout(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
}
