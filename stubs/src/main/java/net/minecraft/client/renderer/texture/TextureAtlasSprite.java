// Stand-in for Minecraft's TextureAtlasSprite: a sprite's place on its atlas (its UV box).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) { this.contents = contents; }

    public SpriteContents contents() { return contents; }

    public float getU0() { return 0F; }

    public float getU1() { return 1F; }

    public float getV0() { return 0F; }

    public float getV1() { return 1F; }
}
