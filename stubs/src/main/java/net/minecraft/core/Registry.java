// Stand-in for Minecraft's Registry: ids mapped to values (as holders with tags), in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Keeps each value's reference holder by id and by value in registration order, with tag members
 * bound separately.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Only a duplicate id is refused; Minecraft's registries also refuse every registration
        // once frozen, which never happens here.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        Holder.Reference<V> holder = new Holder.Reference<>(ResourceKey.create(registry.key, id), value);
        registry.byId.put(id, holder);
        registry.byValue.put(value, holder);
        return value;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public T get(ResourceKey<T> key) { return get(key.location()); }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return Optional.ofNullable(byId.get(key.location())); }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    /** The registered holder of a value, or a direct holder for a value not registered here. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        List<Holder<T>> members = tags.get(tag);
        return members == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, members));
    }

    /** Binds a tag to its members (the server does this when it loads data packs), in place of its earlier members. */
    public void bindTag(TagKey<T> tag, List<ResourceLocation> members) {
        for (Holder<T> earlier : tags.getOrDefault(tag, List.of())) ((Holder.Reference<T>) earlier).tags.remove(tag);
        List<Holder<T>> holders = new ArrayList<>();
        for (ResourceLocation id : members) {
            Holder.Reference<T> holder = byId.get(id);
            if (holder == null) continue;
            holder.tags.add(tag);
            holders.add(holder);
        }
        tags.put(tag, holders);
    }

    @Override public java.util.Iterator<T> iterator() { return byValue.keySet().iterator(); }
}
