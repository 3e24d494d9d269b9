// Stand-in for Minecraft's Holder: a registry value with its key and tags, or a direct value.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Wraps a value as a keyed, tagged reference or as a bare direct value.
 */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A value not in any registry. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

        @Override public boolean is(TagKey<T> tag) { return false; }

        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
    }

    /** A registered value: its key and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        /**
         * Always the value given at construction; Minecraft's reference can be unbound and then
         * throws here.
         */
        @Override public T value() { return value; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
