// Stand-in for the Pokémon mod's ElementalType: one of the eighteen types.
package com.cobblemon.mod.common.api.types;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ElementalType {
    private final String name;

    ElementalType(String name) { this.name = name; }

    /** The lower-case name, e.g. {@code fire}. */
    public String getName() { return name; }

    public String getShowdownId() { return name; }

    public MutableComponent getDisplayName() { return Component.translatable("cobblemon.type." + name); }

    @Override public String toString() { return name; }
}
