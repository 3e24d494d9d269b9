package dev.telvitor.common.cobblemonsafari.client.egg;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.telvitor.common.cobblemonsafari.egg.SafariNestEntity;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws an egg nest: a flat pad of straw with a Safari egg bobbing and turning on it. The nest
 * syncs nothing to the client, so every nest looks the same whatever its species.
 */
public class SafariNestRenderer extends EntityRenderer<SafariNestEntity> {

    /** The straw the pad is cut from. */
    private static final BlockState STRAW = Blocks.HAY_BLOCK.defaultBlockState();

    /** The pad's width and height, in blocks. */
    private static final float PAD_WIDTH = 0.8F;
    private static final float PAD_HEIGHT = 0.2F;

    /** How high the egg's centre rests above the pad, and how far it bobs from there. */
    private static final float EGG_REST = 0.25F;
    private static final float EGG_BOB = 0.05F;

    /** Ticks per radian of the bob and of the turn: one bob about every 3 s, one turn every 6 s. */
    private static final float BOB_TICKS = 10F;
    private static final float TURN_TICKS = 20F;

    private final BlockRenderDispatcher blocks;
    private final ItemRenderer items;
    /** Built once: the item is registered before any renderer is made. */
    private final ItemStack egg;

    public SafariNestRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.getBlockRenderDispatcher();
        this.items = context.getItemRenderer();
        this.egg = new ItemStack(SafariItems.safariEgg());
        this.shadowRadius = PAD_WIDTH / 2F;
    }

    @Override
    public void render(SafariNestEntity nest, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        // Each nest keeps its own phase, since tickCount starts when the client first sees it.
        float time = nest.tickCount + partialTick;

        poseStack.pushPose();
        // The block model spans 0..1, so it is centred on the entity before being flattened.
        poseStack.translate(-PAD_WIDTH / 2F, 0F, -PAD_WIDTH / 2F);
        poseStack.scale(PAD_WIDTH, PAD_HEIGHT, PAD_WIDTH);
        blocks.renderSingleBlock(STRAW, poseStack, buffers, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0F, PAD_HEIGHT + EGG_REST + Mth.sin(time / BOB_TICKS) * EGG_BOB, 0F);
        poseStack.mulPose(Axis.YP.rotation(time / TURN_TICKS));
        items.renderStatic(egg, ItemDisplayContext.GROUND, light, OverlayTexture.NO_OVERLAY, poseStack, buffers,
                nest.level(), nest.getId());
        poseStack.popPose();

        super.render(nest, entityYaw, partialTick, poseStack, buffers, light);
    }

    /** Both parts draw from the block atlas, as a dropped item does. */
    @Override
    public ResourceLocation getTextureLocation(SafariNestEntity nest) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
