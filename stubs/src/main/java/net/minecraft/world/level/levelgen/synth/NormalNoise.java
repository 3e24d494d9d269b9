// Stand-in for Minecraft's NormalNoise: seeded octaves of Perlin noise shaped by noise parameters (first octave, amplitudes).
package net.minecraft.world.level.levelgen.synth;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Two sets of octaves sampled at slightly different scales and added, so that their grids never line up. Octave i
 * samples at 2^(firstOctave + i) of the block coordinates and weighs its amplitude, halved each octave; the result
 * stays within about [-1, 1].
 */
public class NormalNoise {
    /** The second set's scale against the first's. */
    private static final double SECOND_SCALE = 1.0181;
    private final Octaves first;
    private final Octaves second;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        this.first = new Octaves(random, parameters);
        this.second = new Octaves(random, parameters);
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) { return new NormalNoise(random, parameters); }

    public double getValue(double x, double y, double z) {
        return (first.value(x, y, z) + second.value(x * SECOND_SCALE, y * SECOND_SCALE, z * SECOND_SCALE)) * 0.75;
    }

    /** A noise's lowest octave (as a power of two of the block scale) and each octave's amplitude. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {}

    /** Octaves of Perlin noise, weighted so that their largest possible sum is 1. */
    private static final class Octaves {
        private final Perlin[] octaves;
        private final double[] weights;
        private final double[] scales;

        Octaves(RandomSource random, NoiseParameters parameters) {
            int count = parameters.amplitudes().size();
            octaves = new Perlin[count];
            weights = new double[count];
            scales = new double[count];
            double total = 0;
            for (int i = 0; i < count; i++) {
                octaves[i] = new Perlin(random);
                scales[i] = Math.pow(2, parameters.firstOctave() + i);
                weights[i] = parameters.amplitudes().get(i) / (1 << i);
                total += Math.abs(weights[i]);
            }
            for (int i = 0; i < count; i++) weights[i] = total == 0 ? 0 : weights[i] / total;
        }

        double value(double x, double y, double z) {
            double sum = 0;
            for (int i = 0; i < octaves.length; i++) {
                if (weights[i] != 0) sum += weights[i] * octaves[i].value(x * scales[i], y * scales[i], z * scales[i]);
            }
            return sum;
        }
    }

    /** One octave: gradient noise over a shuffled permutation of 256 lattice hashes, with a random offset. */
    private static final class Perlin {
        private final int[] hash = new int[512];
        private final double offsetX, offsetY, offsetZ;

        Perlin(RandomSource random) {
            offsetX = random.nextDouble() * 256;
            offsetY = random.nextDouble() * 256;
            offsetZ = random.nextDouble() * 256;
            for (int i = 0; i < 256; i++) hash[i] = i;
            for (int i = 0; i < 256; i++) {
                int j = i + random.nextInt(256 - i);
                int swap = hash[i];
                hash[i] = hash[j];
                hash[j] = swap;
                hash[i + 256] = hash[i];
            }
        }

        double value(double x, double y, double z) {
            x += offsetX;
            y += offsetY;
            z += offsetZ;
            int cellX = Mth.floor(x), cellY = Mth.floor(y), cellZ = Mth.floor(z);
            double fx = x - cellX, fy = y - cellY, fz = z - cellZ;
            int hx = cellX & 255, hy = cellY & 255, hz = cellZ & 255;
            int a = hash[hx] + hy, b = hash[hx + 1] + hy;
            int aa = hash[a] + hz, ab = hash[a + 1] + hz, ba = hash[b] + hz, bb = hash[b + 1] + hz;
            double u = Mth.smoothstep(fx), v = Mth.smoothstep(fy), w = Mth.smoothstep(fz);
            double low = Mth.lerp(v, Mth.lerp(u, corner(hash[aa], fx, fy, fz), corner(hash[ba], fx - 1, fy, fz)),
                    Mth.lerp(u, corner(hash[ab], fx, fy - 1, fz), corner(hash[bb], fx - 1, fy - 1, fz)));
            double high = Mth.lerp(v, Mth.lerp(u, corner(hash[aa + 1], fx, fy, fz - 1), corner(hash[ba + 1], fx - 1, fy, fz - 1)),
                    Mth.lerp(u, corner(hash[ab + 1], fx, fy - 1, fz - 1), corner(hash[bb + 1], fx - 1, fy - 1, fz - 1)));
            return Mth.lerp(w, low, high);
        }

        /** The dot product of the offset from a lattice corner with one of twelve edge directions picked by its hash. */
        private static double corner(int hash, double x, double y, double z) {
            return switch (hash % 12) {
                case 0 -> x + y;
                case 1 -> -x + y;
                case 2 -> x - y;
                case 3 -> -x - y;
                case 4 -> x + z;
                case 5 -> -x + z;
                case 6 -> x - z;
                case 7 -> -x - z;
                case 8 -> y + z;
                case 9 -> -y + z;
                case 10 -> y - z;
                default -> -y - z;
            };
        }
    }
}
