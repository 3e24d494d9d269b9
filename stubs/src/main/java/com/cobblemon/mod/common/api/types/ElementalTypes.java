// Stand-in for the Pokémon mod's ElementalTypes: the registry of the eighteen types.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    private static final Map<String, ElementalType> BY_NAME = new LinkedHashMap<>();

    static {
        for (String name : List.of("normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy")) {
            BY_NAME.put(name, new ElementalType(name));
        }
    }

    private ElementalTypes() {}

    /** The type of that name (case ignored), or null. */
    public static ElementalType get(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    public static List<ElementalType> all() { return List.copyOf(BY_NAME.values()); }
}
