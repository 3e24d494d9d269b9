// Stand-in for the Pokémon mod's TerastallizationEvent: a Pokémon Terastallized.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public record TerastallizationEvent(PokemonBattle getBattle, BattlePokemon getPokemon) {
}
