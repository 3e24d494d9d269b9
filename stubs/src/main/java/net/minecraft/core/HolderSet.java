// Stand-in for Minecraft's HolderSet: a list of holders, such as a tag's members or a biome list.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default boolean contains(Holder<T> holder) { return contents().contains(holder); }

    default int size() { return contents().size(); }

    default Stream<Holder<T>> stream() { return contents().stream(); }

    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {}

    /** A tag's members. */
    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {}
}
