// Stand-in for the Pokémon mod's PokemonCapturedEvent: a player caught a Pokémon.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public record PokemonCapturedEvent(Pokemon getPokemon, ServerPlayer getPlayer, EmptyPokeBallEntity getPokeBallEntity) {
}
