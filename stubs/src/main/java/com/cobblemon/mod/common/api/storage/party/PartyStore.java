// Stand-in for the Pokémon mod's PartyStore: the Pokémon a player carries.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PartyStore implements Iterable<Pokemon> {
    private final List<Pokemon> slots = new ArrayList<>();

    public void add(Pokemon pokemon) { slots.add(pokemon); }

    public int size() { return slots.size(); }

    @Override public Iterator<Pokemon> iterator() { return slots.iterator(); }
}
