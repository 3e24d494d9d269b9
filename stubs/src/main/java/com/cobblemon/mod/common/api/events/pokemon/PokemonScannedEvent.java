// Stand-in for the Pokémon mod's PokemonScannedEvent: a player scanned a Pokémon with the Pokédex.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public record PokemonScannedEvent(ServerPlayer getPlayer, Pokemon getPokemon) {
}
