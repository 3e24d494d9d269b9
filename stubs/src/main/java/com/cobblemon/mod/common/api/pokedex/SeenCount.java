// Stand-in for the Pokémon mod's SeenCount: species seen or caught.
package com.cobblemon.mod.common.api.pokedex;

import java.util.Collection;

public final class SeenCount implements PokedexValueCalculator<Integer> {
    public static final SeenCount INSTANCE = new SeenCount();

    @Override
    public Integer calculate(Collection<PokedexEntryProgress> entries) {
        return (int) entries.stream().filter(p -> p != PokedexEntryProgress.NONE).count();
    }
}
