// Stand-in for Minecraft's BlockRenderDispatcher: draws block models outside the world (nothing is drawn: no models here), and knows their sprites.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    public BlockModelShaper getBlockModelShaper() { return blockModelShaper; }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {}
}
