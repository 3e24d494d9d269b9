// Stand-in for the Pokémon mod's FormData: one form of a species, its name, aspects, types, moves and riding.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.moves.Learnset;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormData {
    private final String name;
    private final List<String> aspects;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Learnset moves;
    private final RidingProperties riding;

    public FormData(String name, List<String> aspects, ElementalType primaryType, ElementalType secondaryType,
                    Learnset moves, RidingProperties riding) {
        this.name = name;
        this.aspects = List.copyOf(aspects);
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.moves = moves;
        this.riding = riding;
    }

    public String getName() { return name; }

    public List<String> getAspects() { return aspects; }

    public ElementalType getPrimaryType() { return primaryType; }

    public ElementalType getSecondaryType() { return secondaryType; }

    public Learnset getMoves() { return moves; }

    public RidingProperties getRiding() { return riding; }

    public Iterable<ElementalType> getTypes() {
        List<ElementalType> types = new ArrayList<>(2);
        if (primaryType != null) types.add(primaryType);
        if (secondaryType != null) types.add(secondaryType);
        return types;
    }

    /** The form's own Showdown id: its name in lower case without spaces or dashes ("normal" for the base form). */
    public String formOnlyShowdownId() { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }

    public String showdownId() { return formOnlyShowdownId(); }
}
