// Stand-in for the Pokémon mod's MegaEvolutionEvent: a Pokémon Mega Evolved.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public record MegaEvolutionEvent(PokemonBattle getBattle, BattlePokemon getPokemon) {
}
