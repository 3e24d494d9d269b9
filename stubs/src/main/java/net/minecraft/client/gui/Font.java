// Stand-in for Minecraft's Font: a fixed-advance font (6 GUI pixels a character, 9 a line), as its default font nearly is; other fonts' bitmap glyphs from the resources.
package net.minecraft.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.ClientResourceManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix4f;

public class Font {
    /** The advance of every character, in GUI pixels. */
    static final int ADVANCE = 6;
    /** The glyphs' look: drawn 1:1 into a pixel grid, then turned into one quad per run of lit pixels. */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    /** The fonts other than the default one, read once: their bitmap glyphs by character. */
    private static final Map<ResourceLocation, Map<Integer, BufferedImage>> FONTS = new ConcurrentHashMap<>();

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
        return drawInBatch(Component.literal(text), x, y, color, dropShadow, pose, buffers, mode, backgroundColor, packedLight);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (backgroundColor != 0) quad(buffers.getBuffer(RenderType.textBackground()), pose, x - 1, y - 1, x + width(text), y + lineHeight, backgroundColor);
        if (dropShadow) glyphs(text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), pose, buffers);
        glyphs(text, x, y, color, pose, buffers);
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    /**
     * Draws the text's characters one advance apart, from x at the baseline, in the graphics' colour: the default font's
     * with the graphics' font; another font's as its bitmap glyph (8 high, 7 over the baseline), or as the missing-glyph
     * box when that font has none.
     */
    static void paint(Graphics2D graphics, Component text, int x, int baseline) {
        int[] cursor = {x};
        text.visit((style, piece) -> piece.codePoints().forEach(c -> {
            ResourceLocation font = style.getFont();
            if (font == null || font.equals(Style.DEFAULT_FONT)) graphics.drawString(Character.toString(c), cursor[0], baseline);
            else if (glyph(font, c) instanceof BufferedImage glyph) graphics.drawImage(glyph, cursor[0], baseline - 7, ADVANCE - 1, 8, null);
            else graphics.drawRect(cursor[0], baseline - 7, ADVANCE - 2, 8);
            cursor[0] += ADVANCE;
        }), Style.EMPTY);
    }

    /** The glyph that a font of the resources ({@code assets/<ns>/font/<path>.json}) has for the character, or null. */
    public static BufferedImage glyph(ResourceLocation font, int character) { return FONTS.computeIfAbsent(font, Font::load).get(character); }

    /** A font's bitmap providers: the image ({@code file}, under textures/) cut into one cell a character of {@code chars}, row by row ("\0" is no glyph). */
    private static Map<Integer, BufferedImage> load(ResourceLocation font) {
        Map<Integer, BufferedImage> glyphs = new HashMap<>();
        var resources = new ClientResourceManager();
        resources.getResource(ResourceLocation.fromNamespaceAndPath(font.getNamespace(), "font/" + font.getPath() + ".json")).ifPresent(json -> {
            try (Reader reader = new InputStreamReader(json.open(), StandardCharsets.UTF_8)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("providers")) {
                    JsonObject provider = element.getAsJsonObject();
                    if (!provider.get("type").getAsString().equals("bitmap")) continue;
                    ResourceLocation file = ResourceLocation.parse(provider.get("file").getAsString());
                    Resource png = resources.getResource(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), "textures/" + file.getPath())).orElseThrow();
                    BufferedImage image;
                    try (InputStream in = png.open()) { image = ImageIO.read(in); }
                    var rows = provider.getAsJsonArray("chars");
                    for (int row = 0; row < rows.size(); row++) {
                        int[] chars = rows.get(row).getAsString().codePoints().toArray();
                        int width = image.getWidth() / chars.length;
                        int height = image.getHeight() / rows.size();
                        for (int column = 0; column < chars.length; column++) {
                            if (chars[column] != 0) glyphs.putIfAbsent(chars[column], image.getSubimage(column * width, row * height, width, height));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return glyphs;
    }

    private void glyphs(Component text, float x, float y, int color, Matrix4f pose, MultiBufferSource buffers) {
        if (width(text) == 0) return;
        BufferedImage image = new BufferedImage(width(text), lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(GLYPHS);
        g.setColor(java.awt.Color.WHITE);
        paint(g, text, 0, 7);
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
