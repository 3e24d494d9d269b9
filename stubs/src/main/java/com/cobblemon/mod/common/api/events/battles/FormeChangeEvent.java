// Stand-in for the Pokémon mod's FormeChangeEvent: a Pokémon changed form in battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public record FormeChangeEvent(PokemonBattle getBattle, BattlePokemon getPokemon) {
}
