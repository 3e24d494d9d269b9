// Stand-in for the Pokémon mod's BattleFaintedEvent: a Pokémon fainted in battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public record BattleFaintedEvent(PokemonBattle getBattle, BattlePokemon getKilled) {
}
