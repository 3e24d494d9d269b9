// Stand-in for Minecraft's OverlayTexture: packed overlay values (hurt flash and the like).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0xA0000;
}
