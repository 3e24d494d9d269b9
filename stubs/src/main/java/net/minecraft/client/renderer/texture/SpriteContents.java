// Stand-in for Minecraft's SpriteContents: a sprite's name and size in texels.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record SpriteContents(ResourceLocation name, int width, int height) {
}
