// Stand-in for Minecraft's MinMaxBounds: an optional number range, written as a number or {"min", "max"}.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.Map;
import java.util.Optional;

public interface MinMaxBounds {
    record Ints(Optional<Integer> min, Optional<Integer> max) implements MinMaxBounds {
        public static final Ints ANY = new Ints(Optional.empty(), Optional.empty());
        public static final Codec<Ints> CODEC = new Codec<>() {
            @Override public <T> DataResult<Ints> parse(DynamicOps<T> ops, T input) {
                DataResult<Number> exact = ops.getNumberValue(input);
                if (exact.isSuccess()) return exact.map(n -> new Ints(Optional.of(n.intValue()), Optional.of(n.intValue())));
                // There is no min-above-max check here, unlike Minecraft, whose codec rejects
                // swapped bounds.
                return ops.getMap(input).map(map -> new Ints(bound(ops, map, "min"), bound(ops, map, "max")));
            }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ints value) {
                Map<T, T> fields = new java.util.LinkedHashMap<>();
                value.min.ifPresent(v -> fields.put(ops.createString("min"), ops.createNumeric(v)));
                value.max.ifPresent(v -> fields.put(ops.createString("max"), ops.createNumeric(v)));
                // This always writes a map, even for an exact value, which Minecraft writes as a
                // bare number.
                return DataResult.success(ops.createMap(fields));
            }
        };

        private static <T> Optional<Integer> bound(DynamicOps<T> ops, MapLike<T> map, String key) {
            T value = map.get(key);
            return value == null ? Optional.empty() : ops.getNumberValue(value).result().map(Number::intValue);
        }

        public boolean matches(int value) { return min.map(m -> value >= m).orElse(true) && max.map(m -> value <= m).orElse(true); }
    }
}
