// Stand-in for the Pokémon mod's CaughtCount: species caught.
package com.cobblemon.mod.common.api.pokedex;

import java.util.Collection;

public final class CaughtCount implements PokedexValueCalculator<Integer> {
    public static final CaughtCount INSTANCE = new CaughtCount();

    @Override
    public Integer calculate(Collection<PokedexEntryProgress> entries) {
        return (int) entries.stream().filter(p -> p == PokedexEntryProgress.OWNED).count();
    }
}
