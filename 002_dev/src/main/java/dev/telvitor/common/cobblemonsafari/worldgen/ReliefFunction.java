/*
 * Exposes the current map's island relief as a density function. compute ignores the sampled
 * position and looks up SafariMapReset.relief() on every call, returning that relief's height or
 * jaggedness factor. The bounds are the smallest and largest factor across every IslandRelief
 * constant, so they hold whichever relief is active.
 */
package dev.telvitor.common.cobblemonsafari.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.telvitor.common.cobblemonsafari.reset.SafariMapReset;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * A density function answering one parameter of the current map's {@link IslandRelief}, read on every call; its bounds cover every
 * relief.
 */
public record ReliefFunction(Parameter parameter) implements DensityFunction.SimpleFunction {

    public static final MapCodec<ReliefFunction> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Parameter.CODEC.fieldOf("parameter").forGetter(ReliefFunction::parameter))
            .apply(instance, ReliefFunction::new));

    public static final KeyDispatchDataCodec<ReliefFunction> CODEC = KeyDispatchDataCodec.of(MAP_CODEC);

    @Override
    public double compute(final DensityFunction.FunctionContext context) {
        // The value is not stored, so a different relief from SafariMapReset.relief() takes effect
        // on the next call; for example, MOUNTAINOUS gives 1.6 for HEIGHT and 1.8 for JAGGEDNESS.
        return SafariMapReset.relief().value(this.parameter);
    }

    @Override
    public double minValue() {
        // Scans all reliefs, so HEIGHT's lower bound is 0.35 (FLAT) and JAGGEDNESS's is 0.0.
        return IslandRelief.min(this.parameter);
    }

    @Override
    public double maxValue() {
        // HEIGHT tops out at 1.6 and JAGGEDNESS at 1.8, both from MOUNTAINOUS.
        return IslandRelief.max(this.parameter);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }

    /**
     * The relief quantities this function can answer.
     */
    public enum Parameter implements StringRepresentable {

        HEIGHT("height"),
        JAGGEDNESS("jaggedness");

        /**
         * The data's parameter field must hold one of these serialized names, height or
         * jaggedness.
         */
        public static final Codec<Parameter> CODEC = StringRepresentable.fromEnum(Parameter::values);

        private final String serializedName;

        Parameter(final String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String getSerializedName() {
            return this.serializedName;
        }
    }
}
