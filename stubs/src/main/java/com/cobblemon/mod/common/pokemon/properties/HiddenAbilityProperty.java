// Stand-in for the Pokémon mod's HiddenAbilityProperty: the "hiddenability" keyword (whether the Pokémon has its hidden ability).
package com.cobblemon.mod.common.pokemon.properties;

import com.cobblemon.mod.common.api.properties.CustomPokemonProperty;
import com.cobblemon.mod.common.pokemon.Pokemon;

public record HiddenAbilityProperty(boolean value) implements CustomPokemonProperty {
    @Override public String asString() { return "hiddenability=" + value; }

    @Override public void apply(Pokemon pokemon) { pokemon.setHiddenAbility(value); }

    @Override public boolean matches(Pokemon pokemon) { return pokemon.getHiddenAbility() == value; }
}
