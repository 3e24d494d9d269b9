// Stand-in for Minecraft's StatType: makes and caches one Stat per value.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatType<T> implements Iterable<Stat<T>> {
    private final Map<T, Stat<T>> stats = new LinkedHashMap<>();

    public Stat<T> get(T value, StatFormatter formatter) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v, formatter)); }

    public Stat<T> get(T value) { return get(value, StatFormatter.DEFAULT); }

    public boolean contains(T value) { return stats.containsKey(value); }

    @Override public java.util.Iterator<Stat<T>> iterator() { return stats.values().iterator(); }
}
