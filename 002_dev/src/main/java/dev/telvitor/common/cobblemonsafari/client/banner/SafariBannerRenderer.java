package dev.telvitor.common.cobblemonsafari.client.banner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.decor.BannerDesigns;
import dev.telvitor.common.cobblemonsafari.decor.SafariBannerBlock;
import dev.telvitor.common.cobblemonsafari.decor.SafariBannerBlockEntity;
import dev.telvitor.common.cobblemonsafari.decor.SafariWallBannerBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.AABB;

/**
 * Draws a {@link SafariBannerBlock} or {@link SafariWallBannerBlock}: the
 * pole (standing banners only), the flag bar and the swaying cloth.
 *
 * <p>When the banner's design has no texture, the cloth falls back to the
 * default design rather than the missing-texture checkerboard.
 */
public class SafariBannerRenderer implements BlockEntityRenderer<SafariBannerBlockEntity> {

    private static final ResourceLocation WOOD = CobblemonSafari.id("block/decor/walnut");

    /** half the cloth's width, in blocks */
    private static final float HALF_WIDTH = 10F / 24F;
    /** the cloth's height, in blocks */
    private static final float CLOTH_HEIGHT = 40F / 24F;
    /** the cloth's thickness, in blocks */
    private static final float CLOTH_THICKNESS = 1F / 24F;

    /** half the pole's thickness */
    private static final float POLE_HALF = 1F / 24F;
    /** the pole's top, in blocks from the bottom */
    private static final float POLE_TOP = 1.75F;
    /** the flag bar's height, and its depth */
    private static final float BAR_HEIGHT = 2F / 24F;
    /** the wall banner's bar top, in blocks from the bottom */
    private static final float WALL_BAR_TOP = 0.854F;
    /** how far the wall banner's bar sits back from the block's centre */
    private static final float WALL_BAR_BACK = 0.479F;

    /** how long one sway takes, in ticks */
    private static final long SWAY_PERIOD = 100L;
    /** how far the rest is tipped, so it hangs leaning rather than dead upright */
    private static final float SWAY_LEAN = 0.0125F;
    /** and how far the swing carries it away from that rest */
    private static final float SWAY_SWING = 0.01F;

    /** each banner its own phase, off its position, so a field doesn't sway as one */
    private static final int PHASE_X = 7;
    private static final int PHASE_Y = 9;
    private static final int PHASE_Z = 13;

    /** faces are shaded like a block's */
    private static final float SHADE_FRONT = 1.00F;
    private static final float SHADE_SIDE = 0.70F;
    private static final float SHADE_TOP = 0.90F;

    public SafariBannerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(SafariBannerBlockEntity banner, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = banner.getBlockState();
        boolean standing = state.getBlock() instanceof SafariBannerBlock;
        // Any other block at this entity's position draws nothing.
        if (!standing && !(state.getBlock() instanceof SafariWallBannerBlock)) {
            return;
        }

        // No culling, so the cloth shows from both sides. Cutout keeps transparent texels
        // see-through. The wood and the cloth both come from the block atlas, so one buffer serves
        // both.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        TextureAtlasSprite wood = sprite(WOOD);
        TextureAtlasSprite cloth = sprite(banner.design());
        // The atlas answers an unknown id with its missing sprite rather than null. That sprite's
        // name is what identifies it here.
        if (isMissing(cloth)) {
            // rather than the checkerboard, fall back to the default design
            cloth = sprite(BannerDesigns.DEFAULT);
        }

        poseStack.pushPose();
        // Moving to the block's centre makes the rotations below turn about it.
        poseStack.translate(0.5F, 0F, 0.5F);

        // the bar's top and its back face, either way
        float barTop;
        float barBack;
        if (standing) {
            // Each of the 16 rotation segments is 22.5 degrees, so segment 4 gives 90.
            poseStack.mulPose(Axis.YP.rotationDegrees(-RotationSegment.convertToDegrees(state.getValue(SafariBannerBlock.ROTATION))));

            // the bar sits on top of the pole
            barTop = POLE_TOP + BAR_HEIGHT;
            // With a depth of 2/24, the bar's back and front (+1/24) line up with the pole's
            // faces.
            barBack = -POLE_HALF;
            box(buffer, poseStack.last(), wood, light,
                    -POLE_HALF, 0F, -POLE_HALF, POLE_HALF, POLE_TOP, POLE_HALF);
        } else {
            poseStack.mulPose(Axis.YP.rotationDegrees(-state.getValue(SafariWallBannerBlock.FACING).toYRot()));

            barTop = WALL_BAR_TOP;
            // The bar's front ends up at -0.479 + 2/24, about -0.396.
            barBack = -WALL_BAR_BACK;
        }

        // the flag bar
        float barFront = barBack + BAR_HEIGHT;
        box(buffer, poseStack.last(), wood, light,
                -HALF_WIDTH, barTop - BAR_HEIGHT, barBack, HALF_WIDTH, barTop, barFront);

        // the cloth hangs from the bar's front, tipped about its head, where
        // it meets the bar
        poseStack.translate(0F, barTop, barFront);
        poseStack.mulPose(Axis.XP.rotation(sway(banner, partialTick)));

        cloth(buffer, poseStack.last(), cloth, light);
        poseStack.popPose();
    }

    /** the cloth's tilt, in radians, at {@code partialTick} */
    private static float sway(SafariBannerBlockEntity banner, float partialTick) {
        // Without a level the time is 0, so the cloth holds one fixed pose.
        long time = banner.getLevel() == null ? 0 : banner.getLevel().getGameTime();
        BlockPos pos = banner.getBlockPos();
        // The arithmetic is done in long so large coordinates can't overflow. For example, (1, 2,
        // 3) shifts the phase by 7 + 18 + 39 = 64 ticks.
        long phase = pos.getX() * (long) PHASE_X + pos.getY() * (long) PHASE_Y + pos.getZ() * (long) PHASE_Z + time;

        // floorMod keeps negative coordinates in 0..99, so the cycle runs from 0 to 1.
        float cycle = (Math.floorMod(phase, SWAY_PERIOD) + partialTick) / (float) SWAY_PERIOD;
        // The angle ranges from -0.0225π to -0.0025π, about -4.05 to -0.45 degrees. It never
        // changes sign.
        return (-SWAY_LEAN + SWAY_SWING * Mth.cos(cycle * Mth.TWO_PI)) * Mth.PI;
    }

    private static void cloth(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite, int light) {
        float x0 = -HALF_WIDTH;
        float x1 = HALF_WIDTH;
        // The cloth hangs down from the pivot and sticks out from the bar's front in +z.
        float y0 = -CLOTH_HEIGHT;
        float y1 = 0F;
        float z0 = 0F;
        float z1 = CLOTH_THICKNESS;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();

        // the design on the front, mirrored on the back; the edges take a
        // one-texel strip of it
        quad(buffer, pose, light, SHADE_FRONT, 0F, 0F, 1F,
                x0, y1, z1, u0, v0, x0, y0, z1, u0, v1,
                x1, y0, z1, u1, v1, x1, y1, z1, u1, v0);

        // The back uses the same x-to-u mapping as the front, so from behind the design reads
        // mirrored.
        quad(buffer, pose, light, SHADE_FRONT, 0F, 0F, -1F,
                x1, y1, z0, u1, v0, x1, y0, z0, u1, v1,
                x0, y0, z0, u0, v1, x0, y1, z0, u0, v0);

        // This is one texel's share of the sprite's U span, so the side edges repeat the design's
        // outer column.
        float edge = (u1 - u0) / sprite.contents().width();
        quad(buffer, pose, light, SHADE_SIDE, -1F, 0F, 0F,
                x0, y1, z0, u0, v0, x0, y0, z0, u0, v1,
                x0, y0, z1, u0 + edge, v1, x0, y1, z1, u0 + edge, v0);

        quad(buffer, pose, light, SHADE_SIDE, 1F, 0F, 0F,
                x1, y1, z1, u1 - edge, v0, x1, y0, z1, u1 - edge, v1,
                x1, y0, z0, u1, v1, x1, y1, z0, u1, v0);

        float vEdge = (v1 - v0) / sprite.contents().height();
        quad(buffer, pose, light, SHADE_SIDE, 0F, -1F, 0F,
                x0, y0, z1, u0, v1 - vEdge, x0, y0, z0, u0, v1,
                x1, y0, z0, u1, v1, x1, y0, z1, u1, v1 - vEdge);
    }

    private static void box(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite, int light,
                            float x0, float y0, float z0, float x1, float y1, float z1) {
        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        float u1 = sprite.getU1();
        float v1 = sprite.getV1();

        quad(buffer, pose, light, SHADE_FRONT, 0F, 0F, 1F,
                x0, y1, z1, u0, v0, x0, y0, z1, u0, v1,
                x1, y0, z1, u1, v1, x1, y1, z1, u1, v0);

        quad(buffer, pose, light, SHADE_FRONT, 0F, 0F, -1F,
                x1, y1, z0, u0, v0, x1, y0, z0, u0, v1,
                x0, y0, z0, u1, v1, x0, y1, z0, u1, v0);

        quad(buffer, pose, light, SHADE_SIDE, -1F, 0F, 0F,
                x0, y1, z0, u0, v0, x0, y0, z0, u0, v1,
                x0, y0, z1, u1, v1, x0, y1, z1, u1, v0);

        quad(buffer, pose, light, SHADE_SIDE, 1F, 0F, 0F,
                x1, y1, z1, u0, v0, x1, y0, z1, u0, v1,
                x1, y0, z0, u1, v1, x1, y1, z0, u1, v0);

        quad(buffer, pose, light, SHADE_TOP, 0F, 1F, 0F,
                x0, y1, z0, u0, v0, x0, y1, z1, u0, v1,
                x1, y1, z1, u1, v1, x1, y1, z0, u1, v0);

        quad(buffer, pose, light, SHADE_SIDE, 0F, -1F, 0F,
                x0, y0, z1, u0, v0, x0, y0, z0, u0, v1,
                x1, y0, z0, u1, v1, x1, y0, z1, u1, v0);
    }

    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, int light, float shade,
                             float nx, float ny, float nz,
                             float ax, float ay, float az, float au1, float av1,
                             float bx, float by, float bz, float bu1, float bv1,
                             float cx, float cy, float cz, float cu1, float cv1,
                             float dx, float dy, float dz, float du1, float dv1) {
        // the face's shade as an opaque grey vertex colour
        int grey = Math.round(shade * 255F);
        // A shade of 0.70 rounds to 179, giving 0xFFB3B3B3. A shade of 0.90 gives 0xFFE6E6E6.
        int colour = 0xFF000000 | grey << 16 | grey << 8 | grey;

        vertex(buffer, pose, light, colour, nx, ny, nz, ax, ay, az, au1, av1);
        vertex(buffer, pose, light, colour, nx, ny, nz, bx, by, bz, bu1, bv1);
        vertex(buffer, pose, light, colour, nx, ny, nz, cx, cy, cz, cu1, cv1);
        vertex(buffer, pose, light, colour, nx, ny, nz, dx, dy, dz, du1, dv1);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, int light, int colour,
                               float nx, float ny, float nz, float x, float y, float z, float u1, float v1) {
        buffer.addVertex(pose, x, y, z)
                .setColor(colour)
                .setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /** the block atlas sprite for a texture */
    static TextureAtlasSprite sprite(ResourceLocation id) {
        // An unknown id yields the atlas's missing sprite. This renderer checks for it; the picker
        // draws whatever it gets.
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(id);
    }

    static boolean isMissing(TextureAtlasSprite sprite) {
        return sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation());
    }

    /** the banner's space — its own block and the one it reaches into */
    public static AABB bannerBounds(SafariBannerBlockEntity banner) {
        BlockPos pos = banner.getBlockPos();
        boolean standing = banner.getBlockState().getBlock() instanceof SafariBannerBlock;

        // the wall banner hangs down, a block the other way than the post
        // rises
        return AABB.encapsulatingFullBlocks(pos, standing ? pos.above() : pos.below());
    }
}
