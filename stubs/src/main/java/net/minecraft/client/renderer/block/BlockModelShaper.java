// Stand-in for Minecraft's BlockModelShaper: a block state's model sprites (the block's own texture, by its id).
package net.minecraft.client.renderer.block;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    /** The particle sprite: {@code <ns>:block/<block path>}. */
    public TextureAtlasSprite getParticleIcon(BlockState state) {
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath()));
    }
}
