// Stand-in for Minecraft's Property: a named block-state property and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return valueClass; }

    /** In order; the first is a new state's default. */
    public abstract List<T> getPossibleValues();

    /** The value as written in block-state strings and NBT. */
    public abstract String getName(T value);

    public Optional<T> getValue(String serialized) {
        for (T value : getPossibleValues()) if (getName(value).equals(serialized)) return Optional.of(value);
        return Optional.empty();
    }

    @Override public String toString() { return name; }
}
