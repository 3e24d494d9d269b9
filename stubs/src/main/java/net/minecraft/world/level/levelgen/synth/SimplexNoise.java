// Stand-in for Minecraft's SimplexNoise: 2D simplex noise over a permutation shuffled by the random source.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    private static final int[][] GRADIENT = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {0, 1}, {0, -1}};
    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;
    private final int[] p = new int[512];

    /**
     * Minecraft first draws three offset doubles from the random source and only then shuffles.
     * This stub shuffles straight away, so the same random source gives a different permutation.
     */
    public SimplexNoise(RandomSource random) {
        for (int i = 0; i < 256; i++) p[i] = i;
        for (int i = 0; i < 256; i++) {
            int j = random.nextInt(256 - i) + i;
            int swap = p[i];
            p[i] = p[j];
            p[j] = swap;
            p[i + 256] = p[i];
        }
    }

    /** Noise in about [-1, 1]. */
    public double getValue(double x, double y) {
        double s = (x + y) * F2;
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t), y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0, j1 = x0 > y0 ? 0 : 1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2, x2 = x0 - 1.0 + 2.0 * G2, y2 = y0 - 1.0 + 2.0 * G2;
        int ii = i & 255, jj = j & 255;
        double n0 = corner(p[ii + p[jj]] % 12, x0, y0);
        double n1 = corner(p[ii + i1 + p[jj + j1]] % 12, x1, y1);
        double n2 = corner(p[ii + 1 + p[jj + 1]] % 12, x2, y2);
        return 70.0 * (n0 + n1 + n2);
    }

    private static double corner(int gradient, double x, double y) {
        double t = 0.5 - x * x - y * y;
        if (t < 0) return 0;
        t *= t;
        return t * t * (GRADIENT[gradient][0] * x + GRADIENT[gradient][1] * y);
    }
}
