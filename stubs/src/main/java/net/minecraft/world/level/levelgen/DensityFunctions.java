// Stand-in for Minecraft's DensityFunctions: the vanilla density function types that the mods' data uses, read from their JSON.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Numbers (constants), ids (references to other registered functions), {@code minecraft:add}, {@code mul}, {@code clamp},
 * {@code abs}, {@code y_clamped_gradient} and {@code noise}; any other type is read with the codec registered for it
 * (the mods' own types). Noises give 0 until {@link #bind} seeds them from a level's {@link RandomState}.
 */
public final class DensityFunctions {
    private DensityFunctions() {}

    /** Reads a function; references are looked up in the registry when the function is bound. */
    public static DensityFunction parse(JsonElement json, Registry<DensityFunction> registry, Map<ResourceLocation, NormalNoise.NoiseParameters> noises) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) return new Constant(json.getAsDouble());
        if (json.isJsonPrimitive()) return new Reference(ResourceLocation.parse(json.getAsString()), registry);
        JsonObject o = json.getAsJsonObject();
        String type = ResourceLocation.parse(o.get("type").getAsString()).toString();
        Function<String, DensityFunction> argument = name -> parse(o.get(name), registry, noises);
        switch (type) {
            case "minecraft:add", "minecraft:mul" -> {
                return new Ap2(type.equals("minecraft:mul"), argument.apply("argument1"), argument.apply("argument2"));
            }
            case "minecraft:clamp" -> {
                return new Clamp(argument.apply("input"), o.get("min").getAsDouble(), o.get("max").getAsDouble());
            }
            case "minecraft:abs" -> {
                return new Abs(argument.apply("argument"));
            }
            case "minecraft:y_clamped_gradient" -> {
                return new YClampedGradient(o.get("from_y").getAsInt(), o.get("to_y").getAsInt(), o.get("from_value").getAsDouble(), o.get("to_value").getAsDouble());
            }
            case "minecraft:noise" -> {
                ResourceLocation id = ResourceLocation.parse(o.get("noise").getAsString());
                NormalNoise.NoiseParameters parameters = noises.get(id);
                if (parameters == null) throw new IllegalStateException("Unknown noise " + id);
                return new Noise(id, parameters, o.get("xz_scale").getAsDouble(), o.get("y_scale").getAsDouble(), null);
            }
            default -> {
                MapCodec<? extends DensityFunction> codec = BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(ResourceLocation.parse(type));
                if (codec == null) throw new IllegalStateException("Unknown density function type " + type);
                return codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow(message -> new IllegalStateException("Density function " + type + ": " + message));
            }
        }
    }

    /** The function with its references resolved and its noises seeded from the level's random state. */
    public static DensityFunction bind(DensityFunction function, RandomState random) {
        return switch (function) {
            case Reference reference -> {
                DensityFunction target = reference.registry().get(reference.id());
                if (target == null) throw new IllegalStateException("Unknown density function " + reference.id());
                yield bind(target, random);
            }
            case Ap2 f -> new Ap2(f.mul(), bind(f.argument1(), random), bind(f.argument2(), random));
            case Clamp f -> new Clamp(bind(f.input(), random), f.min(), f.max());
            case Abs f -> new Abs(bind(f.argument(), random));
            case Noise f -> new Noise(f.id(), f.parameters(), f.xzScale(), f.yScale(), random.getOrCreateNoise(f.id(), f.parameters()));
            default -> function;
        };
    }

    /** The positions of one column, evaluated one y after another: noises that ignore y are sampled once per column. */
    public static final class Column implements DensityFunction.FunctionContext {
        private final int x;
        private final int z;
        private int y;
        private final Map<Noise, Double> flatNoises = new IdentityHashMap<>();

        public Column(int x, int z) {
            this.x = x;
            this.z = z;
        }

        public Column at(int y) {
            this.y = y;
            return this;
        }

        @Override public int blockX() { return x; }

        @Override public int blockY() { return y; }

        @Override public int blockZ() { return z; }
    }

    /** The vanilla types are only read from JSON by the stand-in, never written. */
    private interface Vanilla extends DensityFunction {
        @Override default KeyDispatchDataCodec<? extends DensityFunction> codec() {
            throw new UnsupportedOperationException("The stand-in does not write vanilla density functions");
        }
    }

    record Constant(double value) implements Vanilla {
        @Override public double compute(FunctionContext context) { return value; }

        @Override public double minValue() { return value; }

        @Override public double maxValue() { return value; }
    }

    /** Another registered function, by id. */
    record Reference(ResourceLocation id, Registry<DensityFunction> registry) implements Vanilla {
        @Override public double compute(FunctionContext context) { return registry.get(id).compute(context); }

        @Override public double minValue() { return registry.get(id).minValue(); }

        @Override public double maxValue() { return registry.get(id).maxValue(); }
    }

    /** {@code add} or {@code mul} of two functions. */
    record Ap2(boolean mul, DensityFunction argument1, DensityFunction argument2) implements Vanilla {
        @Override public double compute(FunctionContext context) {
            double a = argument1.compute(context);
            return mul ? a * argument2.compute(context) : a + argument2.compute(context);
        }

        @Override public double minValue() {
            if (!mul) return argument1.minValue() + argument2.minValue();
            return Math.min(Math.min(argument1.minValue() * argument2.minValue(), argument1.minValue() * argument2.maxValue()),
                    Math.min(argument1.maxValue() * argument2.minValue(), argument1.maxValue() * argument2.maxValue()));
        }

        @Override public double maxValue() {
            if (!mul) return argument1.maxValue() + argument2.maxValue();
            return Math.max(Math.max(argument1.minValue() * argument2.minValue(), argument1.minValue() * argument2.maxValue()),
                    Math.max(argument1.maxValue() * argument2.minValue(), argument1.maxValue() * argument2.maxValue()));
        }
    }

    record Clamp(DensityFunction input, double min, double max) implements Vanilla {
        @Override public double compute(FunctionContext context) { return Mth.clamp(input.compute(context), min, max); }

        @Override public double minValue() { return min; }

        @Override public double maxValue() { return max; }
    }

    record Abs(DensityFunction argument) implements Vanilla {
        @Override public double compute(FunctionContext context) { return Math.abs(argument.compute(context)); }

        @Override public double minValue() { return Math.max(0, argument.minValue()); }

        @Override public double maxValue() { return Math.max(Math.abs(argument.minValue()), Math.abs(argument.maxValue())); }
    }

    /** From {@code fromValue} at and below {@code fromY} to {@code toValue} at and above {@code toY}, linear between. */
    record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements Vanilla {
        @Override public double compute(FunctionContext context) {
            double t = Mth.clamp((context.blockY() - fromY) / (double) (toY - fromY), 0.0, 1.0);
            return Mth.lerp(t, fromValue, toValue);
        }

        @Override public double minValue() { return Math.min(fromValue, toValue); }

        @Override public double maxValue() { return Math.max(fromValue, toValue); }
    }

    /** A noise sampled at the block position scaled by {@code xzScale} and {@code yScale}; 0 while unseeded. */
    record Noise(ResourceLocation id, NormalNoise.NoiseParameters parameters, double xzScale, double yScale, NormalNoise noise) implements Vanilla {
        @Override public double compute(FunctionContext context) {
            if (noise == null) return 0;
            if (yScale == 0 && context instanceof Column column) return column.flatNoises.computeIfAbsent(this, n -> sample(context));
            return sample(context);
        }

        private double sample(FunctionContext context) {
            return noise.getValue(context.blockX() * xzScale, context.blockY() * yScale, context.blockZ() * xzScale);
        }

        /** The stand-in's noises stay well within [-2, 2]. */
        @Override public double minValue() { return -2; }

        @Override public double maxValue() { return 2; }
    }
}
