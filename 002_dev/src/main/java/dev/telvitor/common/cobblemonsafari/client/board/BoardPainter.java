/*
 * Wraps one pose stack, buffer source and font so board painters can queue full-bright geometry
 * and text into shared batches. fill and image each add one four-vertex quad using the pose
 * stack's current top matrix; text pushes a pose, moves and scales it, draws through the font,
 * then pops it so the caller's pose is restored. fit and width measure with the same font, in
 * unscaled font units.
 */
package dev.telvitor.common.cobblemonsafari.client.board;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Drawing helpers shared by the board painters: batched buffers, text
 * measurement, coloured and textured quads and text.
 */
final class BoardPainter
{
    /** Full-bright packed light. */
    static final int LIGHT = 0xF000F0;

    /**
     * Exposed through poseStack(); the text methods push and pop on it, so they leave it as they
     * found it.
     */
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final Font font;

    BoardPainter(PoseStack poseStack, MultiBufferSource buffers, Font font)
    {
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.font = font;
    }

    PoseStack poseStack()
    {
        return this.poseStack;
    }

    MultiBufferSource buffers()
    {
        return this.buffers;
    }

    int width(String text)
    {
        return this.font.width(text);
    }

    int width(Component text)
    {
        return this.font.width(text);
    }

    /**
     * Trims {@code text} to fit {@code maxWidth} units, ellipsised.
     */
    String fit(String text, float maxWidth)
    {
        if (this.font.width(text) <= maxWidth)
        {
            return text;
        }

        String ellipsis = "…";
        // Width left for the text once the ellipsis is reserved, clamped at zero; e.g. maxWidth
        // 40.7 truncates to 40 and, if the ellipsis were 6 wide, room would be 34.
        int room = Math.max(0, (int) maxWidth - this.font.width(ellipsis));
        return this.font.plainSubstrByWidth(text, room) + ellipsis;
    }

    /** Axis-aligned ARGB quad in XY at depth {@code z}. */
    void fill(float x0, float y0, float x1, float y1, float z, int argb)
    {
        // Empty or inverted rectangles draw nothing, so callers may pass computed bounds that
        // collapse; e.g. x0 = x1 = 10 is skipped.
        if (x1 <= x0 || y1 <= y0)
        {
            return;
        }

        Matrix4f matrix = this.poseStack.last().pose();
        VertexConsumer buffer = this.buffers.getBuffer(RenderType.textBackground());
        // Corners go (x0,y0), (x0,y1), (x1,y1), (x1,y0), walking the rectangle in one direction so
        // the quad keeps a single winding.
        buffer.addVertex(matrix, x0, y0, z).setColor(argb).setLight(LIGHT);
        buffer.addVertex(matrix, x0, y1, z).setColor(argb).setLight(LIGHT);
        buffer.addVertex(matrix, x1, y1, z).setColor(argb).setLight(LIGHT);
        buffer.addVertex(matrix, x1, y0, z).setColor(argb).setLight(LIGHT);
    }

    /** Textured quad in XY at depth {@code z}. */
    void image(
        ResourceLocation texture,
        float x0, float y0, float x1, float y1, float z,
        float u0, float v0, float u1, float v1,
        int tint
    )
    {
        Matrix4f matrix = this.poseStack.last().pose();
        VertexConsumer buffer = this.buffers.getBuffer(RenderType.text(texture));
        // UVs follow the same corner order, so (u0,v0) lands on (x0,y0) and (u1,v1) on (x1,y1).
        buffer.addVertex(matrix, x0, y0, z).setColor(tint).setUv(u0, v0).setLight(LIGHT);
        buffer.addVertex(matrix, x0, y1, z).setColor(tint).setUv(u0, v1).setLight(LIGHT);
        buffer.addVertex(matrix, x1, y1, z).setColor(tint).setUv(u1, v1).setLight(LIGHT);
        buffer.addVertex(matrix, x1, y0, z).setColor(tint).setUv(u1, v0).setLight(LIGHT);
    }

    /**
     * Draws text with its top-left corner at ({@code x}, {@code y}, {@code z}),
     * scaled by {@code scale}.
     */
    void text(String text, float x, float y, float z, float scale, int argb)
    {
        this.poseStack.pushPose();
        // Translating before scaling keeps x, y and z in the caller's units while only the glyphs
        // shrink; e.g. scale 0.5 at x = 10 puts a 40-wide string over 10 to 30.
        this.poseStack.translate(x, y, z);
        this.poseStack.scale(scale, scale, 1.0F);
        // No shadow, background colour 0 and full-bright light, matching the quads.
        this.font.drawInBatch(
            text, 0.0F, 0.0F, argb, false, this.poseStack.last().pose(),
            this.buffers, Font.DisplayMode.POLYGON_OFFSET, 0, LIGHT
        );
        this.poseStack.popPose();
    }

    void text(Component text, float x, float y, float z, float scale, int argb)
    {
        // Same as the String overload, but keeps the component's styling.
        this.poseStack.pushPose();
        this.poseStack.translate(x, y, z);
        this.poseStack.scale(scale, scale, 1.0F);
        this.font.drawInBatch(
            text, 0.0F, 0.0F, argb, false, this.poseStack.last().pose(),
            this.buffers, Font.DisplayMode.POLYGON_OFFSET, 0, LIGHT
        );
        this.poseStack.popPose();
    }
}
