// Stand-in for Minecraft's Font: a fixed-advance font (6 GUI pixels a character, 9 a line), as its default font nearly is.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class Font {
    /** The advance of every character, in GUI pixels. */
    static final int ADVANCE = 6;
    /** The glyphs' look: drawn 1:1 into a pixel grid, then turned into one quad per run of lit pixels. */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    public final int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public int width(String text) { return text.length() * ADVANCE; }

    public int width(Component text) { return width(text.getString()); }

    /** The longest start of the text that is no wider than the width. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / ADVANCE)));
    }

    /** The height of the text broken into lines no wider than the width. */
    public int wordWrapHeight(Component text, int maxWidth) { return wrap(text.getString(), maxWidth).size() * lineHeight; }

    /** The text broken at spaces into lines no wider than the width (a longer word is cut). */
    List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (width(joined) <= maxWidth || line.isEmpty() && width(word) <= maxWidth) {
                line = new StringBuilder(joined);
                continue;
            }
            if (!line.isEmpty()) lines.add(line.toString());
            while (width(word) > maxWidth && maxWidth >= ADVANCE) {
                String head = plainSubstrByWidth(word, maxWidth);
                lines.add(head);
                word = word.substring(head.length());
            }
            line = new StringBuilder(word);
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(line.toString());
        return lines;
    }

    /** Draws the text into the buffers at the pose, as quads of its glyphs' pixels (text y grows downward); returns the end x. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (backgroundColor != 0) quad(buffers.getBuffer(RenderType.textBackground()), pose, x - 1, y - 1, x + width(text), y + lineHeight, backgroundColor);
        if (dropShadow) glyphs(text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), pose, buffers);
        glyphs(text, x, y, color, pose, buffers);
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(text.getString(), x, y, color, dropShadow, pose, buffers, mode, backgroundColor, packedLight);
    }

    private void glyphs(String text, float x, float y, int color, Matrix4f pose, MultiBufferSource buffers) {
        if (text.isEmpty()) return;
        BufferedImage image = new BufferedImage(width(text), lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(GLYPHS);
        g.setColor(java.awt.Color.WHITE);
        for (int i = 0; i < text.length(); i++) g.drawString(text.substring(i, i + 1), i * ADVANCE, 7);
        g.dispose();
        VertexConsumer buffer = buffers.getBuffer(RenderType.text(null));
        for (int row = 0; row < image.getHeight(); row++) {
            int start = -1;
            for (int col = 0; col <= image.getWidth(); col++) {
                boolean lit = col < image.getWidth() && (image.getRGB(col, row) >>> 24) > 0x7F;
                if (lit && start < 0) start = col;
                if (!lit && start >= 0) {
                    quad(buffer, pose, x + start, y + row, x + col, y + row + 1, color);
                    start = -1;
                }
            }
        }
    }

    private static void quad(VertexConsumer buffer, Matrix4f pose, float x0, float y0, float x1, float y1, int color) {
        buffer.addVertex(pose, x0, y0, 0F).setColor(color).setUv(0F, 0F);
        buffer.addVertex(pose, x0, y1, 0F).setColor(color).setUv(0F, 1F);
        buffer.addVertex(pose, x1, y1, 0F).setColor(color).setUv(1F, 1F);
        buffer.addVertex(pose, x1, y0, 0F).setColor(color).setUv(1F, 0F);
    }
}
