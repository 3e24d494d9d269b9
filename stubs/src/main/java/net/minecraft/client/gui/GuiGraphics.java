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

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final Minecraft minecraft;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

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
        apply();
        // As in the game, a colour without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (dropShadow) {
            graphics.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 7);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        drawString(font, string, x - font.width(string) / 2, y, color);
    }

    /** No texture is loaded: its area is drawn as a blank placeholder (light grey, outlined). */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        apply();
        graphics.setColor(new Color(0xD8D8D8));
        graphics.fill(new Rectangle2D.Float(x, y, width, height));
        graphics.setColor(new Color(0x606060));
        graphics.setStroke(new BasicStroke(0.5f));
        graphics.draw(new Rectangle2D.Float(x + 0.25f, y + 0.25f, width - 0.5f, height - 0.5f));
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
