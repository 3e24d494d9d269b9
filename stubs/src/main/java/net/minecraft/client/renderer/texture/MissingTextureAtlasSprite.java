// Stand-in for Minecraft's MissingTextureAtlasSprite: the id of the sprite drawn for a missing texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    private MissingTextureAtlasSprite() {}

    public static ResourceLocation getLocation() { return LOCATION; }
}
