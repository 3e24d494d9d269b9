package dev.telvitor.common.cobblemonsafari.client.board;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.block.SafariWallScreenBlock;
import dev.telvitor.common.cobblemonsafari.block.SafariWallScreenBlockEntity;
import dev.telvitor.common.cobblemonsafari.block.WallScreenLayout;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Draws a wall screen as a tilted flat panel: the anchor block entity
 * draws the casing (wall plate, arm, hinge and one body cube per block)
 * and the screen face for the whole span, then paints the content onto it.
 */
public class SafariWallScreenRenderer implements BlockEntityRenderer<SafariWallScreenBlockEntity>
{
    private static final ResourceLocation CASING_TEXTURE =
        CobblemonSafari.id("textures/block/safari_wall_screen_frame.png");
    private static final ResourceLocation SCREEN_TEXTURE =
        CobblemonSafari.id("textures/block/safari_wall_screen_front.png");

    /** Model pixels per block. */
    private static final float PIXELS_PER_BLOCK = 16.0F;

    /** Offset from the casing surface to the painted screen, in model pixels. */
    private static final float SURFACE_GAP_PIXELS = 0.128F;

    private static final float PLATE_HALF_SIZE = 3.0F;
    private static final float PLATE_THICKNESS = 1.0F;
    private static final float ARM_HALF_SIZE = 1.0F;

    private static final float HINGE_HALF_SIZE = 2.0F;
    private static final float HINGE_THICKNESS = 0.5F;

    private static final float SHADE_TOP = 1.0F;
    private static final float SHADE_BOTTOM = 0.5F;
    private static final float SHADE_FRONT_BACK = 0.8F;
    private static final float SHADE_SIDES = 0.6F;

    private static final int VIEW_DISTANCE = 96;

    /** Headroom around the panel's blocks for the tilted casing. */
    private static final double BOUNDS_MARGIN = 1.0D;

    private static final int ALPHA_OPAQUE = 0xFF000000;
    private static final int COLOUR_MAX = 255;

    /** Face bits for {@link #box}. */
    private static final int FACE_FRONT = 1 << 0;
    private static final int FACE_BACK = 1 << 1;
    private static final int FACE_LEFT = 1 << 2;
    private static final int FACE_RIGHT = 1 << 3;
    private static final int FACE_TOP = 1 << 4;
    private static final int FACE_BOTTOM = 1 << 5;
    private static final int ALL_FACES =
        FACE_FRONT | FACE_BACK | FACE_LEFT | FACE_RIGHT | FACE_TOP | FACE_BOTTOM;

    private final SafariScreenPainter picture;

    public SafariWallScreenRenderer(BlockEntityRendererProvider.Context context)
    {
        this.picture = new SafariScreenPainter(context.getFont());
    }

    /**
     * The panel extends beyond the anchor block.
     */
    @Override
    public boolean shouldRenderOffScreen(SafariWallScreenBlockEntity blockEntity)
    {
        // Keeps the panel drawn when the anchor block is out of view but the rest of its span is
        // not.
        return true;
    }

    public int getViewDistance()
    {
        return VIEW_DISTANCE;
    }

    /**
     * The anchor's bounds cover the whole panel span plus a margin for the
     * tilted casing; other blocks use their own block.
     */
    protected AABB screenBounds(SafariWallScreenBlockEntity blockEntity)
    {
        BlockPos pos = blockEntity.getBlockPos();
        WallScreenLayout layout = blockEntity.layout();
        BlockState state = blockEntity.getBlockState();
        // Non-anchor blocks, and states without FACING, cover only their own block.
        if (!layout.anchor() || !state.hasProperty(HorizontalDirectionalBlock.FACING))
        {
            return new AABB(pos);
        }

        Direction right = WallScreenLayout.rightOf(
            state.getValue(HorizontalDirectionalBlock.FACING)
        );
        // This is the last block of the span, width - 1 steps to the right. A width of 3 gives two
        // steps.
        BlockPos far = pos.relative(right, layout.width() - 1);
        return AABB.encapsulatingFullBlocks(pos, far).inflate(BOUNDS_MARGIN);
    }

    @Override
    public void render(
        SafariWallScreenBlockEntity blockEntity,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffers,
        int packedLight,
        int packedOverlay
    )
    {
        Level level = blockEntity.getLevel();
        BlockState state = blockEntity.getBlockState();
        if (level == null || !(state.getBlock() instanceof SafariWallScreenBlock))
        {
            return;
        }

        WallScreenLayout layout = blockEntity.layout();
        if (!layout.anchor())
        {
            // Only the anchor draws; it covers the whole span.
            return;
        }

        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        float tilt = SafariWallScreenBlock.tiltDegrees(
            SafariWallScreenBlock.signedTilt(state)
        );

        int width = layout.width();
        // This is the horizontal centre of the span in model pixels, where the plate, arm and
        // hinge sit. A width of 3 gives 24.
        float origin = width * PIXELS_PER_BLOCK / 2.0F;

        // Model space in 1/16 block units, turned to the block's facing.
        poseStack.pushPose();
        // Rotating about the block centre turns the model in place. Without the surrounding
        // translates it would swing out of the block.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        float pixel = 1.0F / PIXELS_PER_BLOCK;
        // From here on, one unit is one model pixel.
        poseStack.scale(pixel, pixel, pixel);

        // -- fixed frame: wall plate and the arm out to the hinge -----

        VertexConsumer casing = buffers.getBuffer(RenderType.text(CASING_TEXTURE));
        Matrix4f fixed = poseStack.last().pose();

        float plateY = SafariWallScreenBlock.PIVOT_HEIGHT_PIXELS;
        float pivotDepth = SafariWallScreenBlock.PIVOT_DEPTH_PIXELS;

        // The plate's back lies against the wall.
        box(
            casing, fixed,
            origin - PLATE_HALF_SIZE, plateY - PLATE_HALF_SIZE, 0.0F,
            origin + PLATE_HALF_SIZE, plateY + PLATE_HALF_SIZE, PLATE_THICKNESS,
            ALL_FACES & ~FACE_BACK, packedLight
        );

        // The arm's ends are hidden by the plate and the hinge.
        box(
            casing, fixed,
            origin - ARM_HALF_SIZE, plateY - ARM_HALF_SIZE, PLATE_THICKNESS,
            origin + ARM_HALF_SIZE, plateY + ARM_HALF_SIZE, pivotDepth,
            FACE_LEFT | FACE_RIGHT | FACE_TOP | FACE_BOTTOM, packedLight
        );

        // -- tilting body: hinge plus one cube per block --------------

        poseStack.translate(0.0F, plateY, pivotDepth);
        // The tilt pivots about the hinge point (y 8, z 5) reached by the translate above.
        // Everything after it is in hinge-relative coordinates.
        poseStack.mulPose(Axis.XP.rotationDegrees(tilt));
        Matrix4f tilted = poseStack.last().pose();

        // The hinge spans z -0.5 to 0, so its front meets the body's back at z 0 and is left out.
        box(
            casing, tilted,
            origin - HINGE_HALF_SIZE, -HINGE_HALF_SIZE, -HINGE_THICKNESS,
            origin + HINGE_HALF_SIZE, HINGE_HALF_SIZE, 0.0F,
            ALL_FACES & ~FACE_FRONT, packedLight
        );

        // This is the half-height, so the body is 14 pixels tall and centred on the hinge.
        float body = 7.0F;
        float thickness = SafariWallScreenBlock.PANEL_THICKNESS_PIXELS;
        for (int i = 0; i < width; i++)
        {
            // The front is left to the screen texture. Inner sides between neighbouring cubes are
            // skipped, so only the ends get side faces; a width of 1 gets both.
            int faces = FACE_BACK | FACE_TOP | FACE_BOTTOM;
            if (i == 0)
            {
                faces |= FACE_LEFT;
            }
            if (i == width - 1)
            {
                faces |= FACE_RIGHT;
            }
            float x = i * PIXELS_PER_BLOCK;
            box(
                casing, tilted,
                x, -body, 0.0F,
                x + PIXELS_PER_BLOCK, body, thickness,
                faces, packedLight
            );
        }

        // -- screen face ----------------------------------------------

        VertexConsumer screen = buffers.getBuffer(RenderType.text(SCREEN_TEXTURE));
        // Same cube geometry as the body, front face only, drawn with the screen texture.
        for (int i = 0; i < width; i++)
        {
            float x = i * PIXELS_PER_BLOCK;
            box(
                screen, tilted,
                x, -body, 0.0F,
                x + PIXELS_PER_BLOCK, body, thickness,
                FACE_FRONT, packedLight
            );
        }

        // -- paint the content just in front of the screen face -------

        poseStack.translate(0.0F, body, thickness + SURFACE_GAP_PIXELS);
        // The preceding translate moves to the face's top-left edge, nudged forward by the gap so
        // the content does not z-fight with the screen face. Scaling by 16 returns to block units
        // for the painter.
        poseStack.scale(
            PIXELS_PER_BLOCK,
            PIXELS_PER_BLOCK,
            PIXELS_PER_BLOCK
        );
        // The height in blocks is 2 × 7 / 16 = 0.875, and the width is the span's block count.
        this.picture.paintScreen(
            poseStack, buffers, width, 2.0F * body / PIXELS_PER_BLOCK,
            level.getGameTime(), state.getValue(SafariWallScreenBlock.CONTENT)
        );
        // This pops the single push made before the facing rotation, undoing every translate,
        // rotation and scale since then.
        poseStack.popPose();
    }

    /**
     * Axis-aligned cube from two corners, each face sampling the texture
     * at one texture repeat per block.
     *
     * @param faces  bitmask of {@code FACE_*}
     * @param light  packed light for every face
     */
    private static void box(
        VertexConsumer buffer,
        Matrix4f matrix,
        float x0, float y0, float z0,
        float x1, float y1, float z1,
        int faces,
        int light
    )
    {
        // In each face, the edge a-b sets V and the edge b-c sets U, as quad() expects.
        if ((faces & FACE_FRONT) != 0)
        {
            quad(buffer, matrix, light, SHADE_FRONT_BACK,
                 x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1);
        }
        if ((faces & FACE_BACK) != 0)
        {
            quad(buffer, matrix, light, SHADE_FRONT_BACK,
                 x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0);
        }
        if ((faces & FACE_RIGHT) != 0)
        {
            quad(buffer, matrix, light, SHADE_SIDES,
                 x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0);
        }
        if ((faces & FACE_LEFT) != 0)
        {
            quad(buffer, matrix, light, SHADE_SIDES,
                 x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1);
        }
        if ((faces & FACE_TOP) != 0)
        {
            quad(buffer, matrix, light, SHADE_TOP,
                 x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        }
        if ((faces & FACE_BOTTOM) != 0)
        {
            quad(buffer, matrix, light, SHADE_BOTTOM,
                 x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
        }
    }

    /**
     * One face from four corners a, b, c, d. V runs along the edge a-b and
     * U along b-c, one texture repeat per 16 model pixels.
     */
    private static void quad(
        VertexConsumer buffer,
        Matrix4f matrix,
        int light,
        float shade,
        float ax, float ay, float az,
        float bx, float by, float bz,
        float cx, float cy, float cz,
        float dx, float dy, float dz
    )
    {
        // The texture repeats once per 16 pixels. A 16-pixel edge gives 1.0 and the 14-pixel body
        // height gives 0.875.
        float u = length(cx - bx, cy - by, cz - bz) / 16.0F;
        float v = length(bx - ax, by - ay, bz - az) / 16.0F;
        // A fixed grey tint fakes directional shading. SHADE_FRONT_BACK 0.8 gives grey 204, colour
        // 0xFFCCCCCC.
        int grey = Math.round(shade * COLOUR_MAX);
        int colour = ALPHA_OPAQUE | grey << 16 | grey << 8 | grey;
        buffer.addVertex(matrix, ax, ay, az).setColor(colour).setUv(0.0F, 0.0F).setLight(light);
        buffer.addVertex(matrix, bx, by, bz).setColor(colour).setUv(0.0F, v).setLight(light);
        buffer.addVertex(matrix, cx, cy, cz).setColor(colour).setUv(u, v).setLight(light);
        buffer.addVertex(matrix, dx, dy, dz).setColor(colour).setUv(u, 0.0F).setLight(light);
    }

    private static float length(float x, float y, float z)
    {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }
}
