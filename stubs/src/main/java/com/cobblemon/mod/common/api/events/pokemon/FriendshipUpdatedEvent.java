// Stand-in for the Pokémon mod's FriendshipUpdatedEvent: a Pokémon's friendship is about to change.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public record FriendshipUpdatedEvent(Pokemon getPokemon, int getNewFriendship) {
}
