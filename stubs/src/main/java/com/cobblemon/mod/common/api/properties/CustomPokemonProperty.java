// Stand-in for the Pokémon mod's CustomPokemonProperty: an extra keyword of a properties string, applied to and matched against a Pokémon.
package com.cobblemon.mod.common.api.properties;

import com.cobblemon.mod.common.pokemon.Pokemon;

public interface CustomPokemonProperty {
    String asString();

    void apply(Pokemon pokemon);

    boolean matches(Pokemon pokemon);
}
