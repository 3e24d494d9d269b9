// Stand-in for Minecraft's RegistryAccess: the registries of a running server, by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** Adds a registry (the server fills its data-driven ones when it starts). */
    public <T> Registry<T> add(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
        return registry;
    }
}
