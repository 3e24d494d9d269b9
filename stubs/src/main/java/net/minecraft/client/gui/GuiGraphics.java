// Stand-in for Minecraft's GuiGraphics: draws the GUI into a BufferedImage (fills, text, textures as a blank placeholder).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import java.awt.Shape;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final Minecraft minecraft;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();
    private final Deque<Shape> scissors = new ArrayDeque<>();
    /** The colour that textures are tinted with (setColor), as ARGB. */
    private int tint = 0xFFFFFFFF;

    /** Draws into the image, whose pixels are the window's: GUI coordinates are multiplied by the GUI scale. */
    public GuiGraphics(Minecraft minecraft, BufferedImage image) {
        this.minecraft = minecraft;
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(AWT_FONT);
    }

    public PoseStack pose() { return pose; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        apply();
        graphics.setColor(new Color(color, true));
        graphics.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Component.literal(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /** The text in the font (see Font.paint): the default font's characters drawn with AWT's, another font's as its glyph. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        apply();
        // As in the game, a colour without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (dropShadow) {
            graphics.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
            Font.paint(graphics, text, x + 1, y + 8);
        }
        graphics.setColor(new Color(color, true));
        Font.paint(graphics, text, x, y + 7);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** No texture is loaded: its area is drawn as a blank placeholder (light grey, outlined). */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        placeholder(x, y, width, height);
    }

    /** The region u, v, uWidth x vHeight of the texture stretched over width x height: a placeholder too. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        blit(texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    /** An atlas sprite stretched over width x height: the placeholder, named by the sprite. */
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
        blit(sprite.contents().name(), x, y, 0F, 0F, width, height, width, height);
    }

    private void placeholder(int x, int y, int width, int height) {
        apply();
        graphics.setColor(new Color(multiply(0xFFD8D8D8, tint), true));
        graphics.fill(new Rectangle2D.Float(x, y, width, height));
        graphics.setColor(new Color(multiply(0xFF606060, tint), true));
        graphics.setStroke(new BasicStroke(0.5f));
        graphics.draw(new Rectangle2D.Float(x + 0.25f, y + 0.25f, width - 0.5f, height - 0.5f));
    }

    public void hLine(int minX, int maxX, int y, int color) {
        if (maxX < minX) { int swap = minX; minX = maxX; maxX = swap; }
        fill(minX, y, maxX + 1, y + 1, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
        if (maxY < minY) { int swap = minY; minY = maxY; maxY = swap; }
        fill(x, minY + 1, x + 1, maxY, color);
    }

    /** A vertical gradient from the top colour to the bottom one. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        apply();
        graphics.setPaint(new java.awt.GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        graphics.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
        graphics.setPaint(null);
    }

    /** Drawing is clipped to this GUI rectangle until disableScissor; nested scissors intersect. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        double scale = minecraft.getWindow().getGuiScale();
        java.awt.geom.Area area = new java.awt.geom.Area(new Rectangle2D.Double(minX * scale, minY * scale,
                (maxX - minX) * scale, (maxY - minY) * scale));
        if (!scissors.isEmpty()) area.intersect(new java.awt.geom.Area(scissors.peek()));
        scissors.push(area);
        graphics.setTransform(new AffineTransform());
        graphics.setClip(area);
    }

    public void disableScissor() {
        scissors.pop();
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.peek());
    }

    /** Tints the textures drawn after it (1, 1, 1, 1 is none). */
    public void setColor(float red, float green, float blue, float alpha) {
        tint = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255);
    }

    /** Draws what is batched; here everything is drawn at once. */
    public void flush() {}

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** The text broken into lines no wider than the width, one line height apart. */
    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        for (String line : font.wrap(text.getString(), lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** An item's icon: a 16x16 placeholder (items have no textures here). */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) blit(BuiltInRegistries.ITEM.getKey(stack.getItem()), x, y, 0F, 0F, 16, 16, 16, 16);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) { renderItem(stack, x, y); }

    /** The stack's count in the icon's lower right corner, when more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() <= 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
    }

    /** A tooltip box with the text, beside the mouse. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { renderTooltip(font, List.of(text.getString()), mouseX, mouseY); }

    /** An item's tooltip: its name. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, List.of(stack.getHoverName().getString()), mouseX, mouseY);
    }

    private void renderTooltip(Font font, List<String> lines, int mouseX, int mouseY) {
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int x = mouseX + 12;
        int y = mouseY - 12;
        fill(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xF0100010);
        for (String line : lines) {
            drawString(font, line, x, y, 0xFFFFFF, true);
            y += 10;
        }
    }

    /** The colour multiplied, channel by channel, by the tint. */
    private static int multiply(int color, int tint) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            out |= (((color >>> shift) & 0xFF) * ((tint >>> shift) & 0xFF) / 255) << shift;
        }
        return out;
    }

    /** The pose's 2D part, on top of the GUI scale. */
    private void apply() {
        Matrix4f m = pose.last().pose();
        double scale = minecraft.getWindow().getGuiScale();
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        transform.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        graphics.setTransform(transform);
    }
}
