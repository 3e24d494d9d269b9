// Stand-in for authlib's MinecraftProfileTextures: the textures a profile carries (any may be null).
package com.mojang.authlib.minecraft;

public record MinecraftProfileTextures(MinecraftProfileTexture skin, MinecraftProfileTexture cape, MinecraftProfileTexture elytra) {
    public static final MinecraftProfileTextures EMPTY = new MinecraftProfileTextures(null, null, null);
}
