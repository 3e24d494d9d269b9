// Stand-in for the Pokémon mod's PokedexDataChangedEvent: a player's Pokédex changed.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;

import java.util.UUID;

public final class PokedexDataChangedEvent {
    private PokedexDataChangedEvent() {}

    public record Post(UUID getPlayerUUID, AbstractPokedexManager getPokedexManager, PokedexEntryProgress getKnowledge) {
    }
}
