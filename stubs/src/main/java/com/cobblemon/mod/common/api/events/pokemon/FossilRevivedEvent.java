// Stand-in for the Pokémon mod's FossilRevivedEvent: a fossil machine revived a Pokémon.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public record FossilRevivedEvent(Pokemon getPokemon, ServerPlayer getPlayer) {
}
