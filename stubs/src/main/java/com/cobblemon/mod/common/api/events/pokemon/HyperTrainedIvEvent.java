// Stand-in for the Pokémon mod's HyperTrainedIvEvent: an IV was hyper-trained.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class HyperTrainedIvEvent {
    private HyperTrainedIvEvent() {}

    public record Post(Pokemon getPokemon, String getStat, int getValue) {
    }
}
