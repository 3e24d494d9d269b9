// Stand-in for the Pokémon mod's ZMoveUsedEvent: a Z-move was used.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public record ZMoveUsedEvent(PokemonBattle getBattle, BattlePokemon getPokemon) {
}
