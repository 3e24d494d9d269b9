// Stand-in for DataFixerUpper's Codec: encodes a value into a data format and decodes it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<String> STRING = Codec.<String>of(DynamicOps::getStringValue, DynamicOps::createString);

    static Codec<Integer> intRange(int min, int max) { return INT.validate(v -> v >= min && v <= max, min, max); }

    static Codec<Double> doubleRange(double min, double max) { return DOUBLE.validate(v -> v >= min && v <= max, min, max); }

    private static <N extends Number> Codec<N> number(Function<Number, N> cast) {
        return of(new Reader<N>() {
            @Override public <T> DataResult<N> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(cast); }
        }, new Writer<N>() {
            @Override public <T> T write(DynamicOps<T> ops, N value) { return ops.createNumeric(value); }
        });
    }

    /** The two halves of a primitive codec, generic over the data format. */
    interface Reader<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }

    interface Writer<A> { <T> T write(DynamicOps<T> ops, A value); }

    private static <A> Codec<A> of(Reader<A> reader, Writer<A> writer) {
        return new Codec<>() {
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return reader.read(ops, input); }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return DataResult.success(writer.write(ops, value)); }
        };
    }

    private Codec<A> validate(java.util.function.Predicate<A> inRange, Object min, Object max) {
        Function<A, DataResult<A>> check = v -> inRange.test(v) ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
        return flatXmap(check, check);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, DataResult<S>> to, Function<? super S, DataResult<A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).flatMap(to); }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        DataResult<A> one = self.parse(ops, element);
                        // Stops at the first bad element and gives only its message;
                        // DataFixerUpper's list codec reads on and keeps the elements that did
                        // parse as a partial result.
                        if (!one.isSuccess()) return DataResult.error(() -> one.error().get().message());
                        out.add(one.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<T> one = self.encodeStart(ops, a);
                    if (!one.isSuccess()) return one;
                    out.add(one.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this, null, false); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.field(name, this, null, true).xmap(Optional::ofNullable, o -> o.orElse(null));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return MapCodec.field(name, this, defaultValue, true); }
}
