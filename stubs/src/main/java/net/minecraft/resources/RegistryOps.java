// Stand-in for Minecraft's RegistryOps: a data format that also knows the server's registries, for values that refer to their entries.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.RegistryAccess;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final RegistryAccess registryAccess;

    private RegistryOps(DynamicOps<T> delegate, RegistryAccess registryAccess) {
        this.delegate = delegate;
        this.registryAccess = registryAccess;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registryAccess) { return new RegistryOps<>(delegate, registryAccess); }

    public RegistryAccess registryAccess() { return registryAccess; }

    @Override public T empty() { return delegate.empty(); }

    @Override public T createNumeric(Number value) { return delegate.createNumeric(value); }

    @Override public T createString(String value) { return delegate.createString(value); }

    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }

    @Override public T createList(Stream<T> values) { return delegate.createList(values); }

    @Override public T createMap(Map<T, T> values) { return delegate.createMap(values); }

    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }

    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }

    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }

    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }

    @Override public DataResult<MapLike<T>> getMap(T input) { return delegate.getMap(input); }
}
