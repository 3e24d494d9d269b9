// Launcher part (stands in for the game's world renderer, for one block entity): what a block entity renderer draws, laid flat as a picture.
package standin.launcher;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Vector3f;

/**
 * A buffer source that keeps every quad a renderer draws (positions, colour, render type), then paints them seen
 * straight on: the picture's plane is that of the first text-background quad (a painted board's backing, which spans
 * the whole board), its top-left corner the quad's first vertex, right its fourth, down its second. Quads behind that
 * backing (the casing) are left out; the others are painted back to front. Textured quads are blank placeholders
 * (light grey times their colour), as in the GUI.
 */
final class BoardCapture implements MultiBufferSource {
    private record Quad(Vector3f[] corners, int color, boolean textured) {}

    private final List<Quad> quads = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private int backing = -1;

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        boolean background = renderType.name().equals("text_background");
        boolean textured = renderType.texture() != null;
        return new VertexConsumer() {
            private final Vector3f[] corners = new Vector3f[4];
            private int count;
            private int color = 0xFFFFFFFF;

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                corners[count++] = new Vector3f(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                color = argb;
                if (count == 4) {
                    if (background && backing < 0) backing = quads.size();
                    quads.add(new Quad(corners.clone(), color, textured));
                    count = 0;
                }
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) { return this; }
        };
    }

    /** The font drew this text into the buffers. */
    void text(String text) { texts.add(text); }

    /** The text drawn, in drawing order. */
    List<String> texts() { return texts; }

    /** True once the renderer drew a board backing. */
    boolean hasBoard() { return backing >= 0; }

    /** The board, {@code height} pixels tall (its width follows from its shape). */
    BufferedImage paint(int height) {
        Vector3f[] frame = quads.get(backing).corners();
        Vector3f origin = frame[0];
        Vector3f right = new Vector3f(frame[3]).sub(origin);
        Vector3f down = new Vector3f(frame[1]).sub(origin);
        Vector3f toward = new Vector3f(down).cross(right).normalize();
        double scale = height / down.length();
        int width = (int) Math.round(right.length() * scale);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        List<Quad> shown = new ArrayList<>(quads.subList(backing, quads.size()));
        // Back to front: the distance in front of the backing, measured at the quad's centre (a stable sort keeps drawing order on ties).
        shown.sort(Comparator.comparingDouble(q -> centre(q).sub(origin).dot(toward)));
        for (Quad quad : shown) {
            Path2D.Double path = new Path2D.Double();
            for (int i = 0; i < 4; i++) {
                Vector3f p = new Vector3f(quad.corners()[i]).sub(origin);
                double u = p.dot(right) / right.lengthSquared() * width;
                double v = p.dot(down) / down.lengthSquared() * height;
                if (i == 0) path.moveTo(u, v); else path.lineTo(u, v);
            }
            path.closePath();
            int color = quad.textured() ? multiply(0xFFD8D8D8, quad.color()) : quad.color();
            g.setColor(new Color(color, true));
            g.fill(path);
        }
        g.dispose();
        return image;
    }

    private static Vector3f centre(Quad quad) {
        Vector3f sum = new Vector3f();
        for (Vector3f corner : quad.corners()) sum.add(corner);
        return sum.div(4F);
    }

    private static int multiply(int color, int tint) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) out |= (((color >>> shift) & 0xFF) * ((tint >>> shift) & 0xFF) / 255) << shift;
        return out;
    }
}
