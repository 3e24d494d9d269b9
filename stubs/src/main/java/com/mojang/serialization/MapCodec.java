// Stand-in for DataFixerUpper's MapCodec: encodes a value as fields of a map (records, dispatched types).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    /** Adds this value's fields to the map being built. */
    public abstract <T> DataResult<Map<T, T>> encode(A value, DynamicOps<T> ops, Map<T, T> prefix);

    /** One named field; an optional one yields {@code defaultValue} when absent and is left out when equal to it. */
    static <A> MapCodec<A> field(String name, Codec<A> codec, A defaultValue, boolean optional) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null || value.equals(ops.empty())) {
                    return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in map");
                }
                DataResult<A> read = codec.parse(ops, value);
                return read.isSuccess() ? read : DataResult.error(() -> name + ": " + read.error().get().message());
            }

            @Override public <T> DataResult<Map<T, T>> encode(A value, DynamicOps<T> ops, Map<T, T> prefix) {
                if (value == null || (optional && value.equals(defaultValue))) return DataResult.success(prefix);
                return codec.encodeStart(ops, value).map(encoded -> {
                    prefix.put(ops.createString(name), encoded);
                    return prefix;
                });
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) { return self.decode(ops, input).map(to); }

            @Override public <T> DataResult<Map<T, T>> encode(S value, DynamicOps<T> ops, Map<T, T> prefix) {
                return self.encode(from.apply(value), ops, prefix);
            }
        };
    }

    /** This map codec as a whole-value codec: the fields make up one map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return self.encode(value, ops, new LinkedHashMap<>()).map(ops::createMap);
            }
        };
    }
}
