// Stand-in for the Pokémon mod's BobberSpawnPokemonEvent: a fishing bite brought up a Pokémon.
package com.cobblemon.mod.common.api.events.fishing;

import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class BobberSpawnPokemonEvent {
    private BobberSpawnPokemonEvent() {}

    public record Post(PokeRodFishingBobberEntity getBobber, Pokemon getPokemon) {
    }
}
