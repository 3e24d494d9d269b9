// Stand-in for the Pokémon mod's PartyStore: the (up to six) Pokémon a player carries.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PartyStore implements Iterable<Pokemon> {
    public static final int SIZE = 6;

    private final List<Pokemon> slots = new ArrayList<>();

    /** Adds the Pokémon; false (and nothing added) when the party is full. */
    public boolean add(Pokemon pokemon) {
        if (slots.size() >= SIZE) return false;
        slots.add(pokemon);
        return true;
    }

    public int size() { return slots.size(); }

    @Override public Iterator<Pokemon> iterator() { return slots.iterator(); }
}
