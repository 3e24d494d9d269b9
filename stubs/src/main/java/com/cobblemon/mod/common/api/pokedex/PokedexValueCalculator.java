// Stand-in for the Pokémon mod's PokedexValueCalculator: a figure computed over a dex's entries.
package com.cobblemon.mod.common.api.pokedex;

import java.util.Collection;

public interface PokedexValueCalculator<T> {
    T calculate(Collection<PokedexEntryProgress> entries);
}
