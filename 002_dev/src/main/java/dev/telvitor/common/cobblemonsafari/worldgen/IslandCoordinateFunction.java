package dev.telvitor.common.cobblemonsafari.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * A density function answering where a point sits relative to an island's centre, scaled by the island's radius.
 */
public record IslandCoordinateFunction(Mode mode, double centerX, double centerZ, double radius,
        double limit) implements DensityFunction.SimpleFunction {

    /** Default cap for the radial and signed axis measures; density functions need finite bounds. */
    private static final double DEFAULT_LIMIT = 4.0;

    /** Smallest radius the codec accepts. */
    private static final double MIN_RADIUS = 1.0;

    /** Fraction of the radius used to soften the directional gradients near the centre. */
    private static final double DIRECTION_SOFTENING = 0.05;

    /**
     * A radius of at least 1 keeps every division finite, and the limit may not be negative.
     */
    public static final MapCodec<IslandCoordinateFunction> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Mode.CODEC.fieldOf("mode").forGetter(IslandCoordinateFunction::mode),
            Codec.DOUBLE.optionalFieldOf("center_x", 0.0D).forGetter(IslandCoordinateFunction::centerX),
            Codec.DOUBLE.optionalFieldOf("center_z", 0.0D).forGetter(IslandCoordinateFunction::centerZ),
            Codec.doubleRange(MIN_RADIUS, Double.MAX_VALUE).fieldOf("radius").forGetter(IslandCoordinateFunction::radius),
            Codec.doubleRange(0.0D, Double.MAX_VALUE).optionalFieldOf("limit", DEFAULT_LIMIT).forGetter(IslandCoordinateFunction::limit))
            .apply(instance, IslandCoordinateFunction::new));

    public enum Mode implements StringRepresentable {

        /** Distance from the centre divided by the radius, capped at {@link #limit}. */
        RADIAL("radial"),
        /** (x - cx) / radius, clamped to ±{@link #limit}. */
        X("x"),
        /** (z - cz) / radius, clamped to ±{@link #limit}. */
        Z("z"),
        /** (x - cx) / √(dx² + dz² + softening²): 1 far east, 0 at the centre line, -1 far west. */
        DIRECTION_X("direction_x"),
        /** (z - cz) / √(dx² + dz² + softening²): the same gradient north-south. */
        DIRECTION_Z("direction_z");

        /**
         * The serialized names are the strings the data uses for mode.
         */
        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        private final String serializedName;

        Mode(final String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String getSerializedName() {
            return this.serializedName;
        }
    }

    @Override
    public double compute(final DensityFunction.FunctionContext context) {
        double dx = context.blockX() - this.centerX;
        double dz = context.blockZ() - this.centerZ;
        return switch (this.mode) {
            // Example: centre (0, 0), radius 100, point (300, 400) is 500 blocks out, giving 5,
            // which the default limit caps at 4.
            case RADIAL -> Math.min(this.limit, Math.sqrt(dx * dx + dz * dz) / this.radius);
            case X -> Mth.clamp(dx / this.radius, -this.limit, this.limit);
            case Z -> Mth.clamp(dz / this.radius, -this.limit, this.limit);
            // Softening is at least 0.05 because radius is at least 1, so the centre never divides
            // by zero. With radius 100, softening is 5 and (dx 5, dz 0) gives 5 / √50 ≈ 0.71.
            case DIRECTION_X -> dx / softenedDistance(dx, dz);
            case DIRECTION_Z -> dz / softenedDistance(dx, dz);
        };
    }

    private double softenedDistance(final double dx, final double dz) {
        double softening = this.radius * DIRECTION_SOFTENING;
        return Math.sqrt(dx * dx + dz * dz + softening * softening);
    }

    @Override
    public double minValue() {
        // These bounds must cover every value compute returns. The direction modes stay strictly
        // between -1 and 1.
        return switch (this.mode) {
            case RADIAL -> 0.0D;
            case X, Z -> -this.limit;
            case DIRECTION_X, DIRECTION_Z -> -1.0D;
        };
    }

    @Override
    public double maxValue() {
        return switch (this.mode) {
            case RADIAL, X, Z -> this.limit;
            case DIRECTION_X, DIRECTION_Z -> 1.0D;
        };
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }

    /**
     * Must stay below MAP_CODEC; placed above it, static initialisation would read null.
     */
    public static final KeyDispatchDataCodec<IslandCoordinateFunction> CODEC = KeyDispatchDataCodec.of(MAP_CODEC);
}
