// Stand-in for the Pokémon mod's PokedexManager: one player's Pokédex.
package com.cobblemon.mod.common.api.pokedex;

import java.util.UUID;

public class PokedexManager extends AbstractPokedexManager {
    private final UUID uuid;

    public PokedexManager(UUID uuid) { this.uuid = uuid; }

    public UUID getUuid() { return uuid; }
}
