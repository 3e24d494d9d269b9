// Stand-in for the Pokémon mod's LevelUpEvent: a Pokémon's level went up.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public record LevelUpEvent(Pokemon getPokemon, int getOldLevel, int getNewLevel) {
}
