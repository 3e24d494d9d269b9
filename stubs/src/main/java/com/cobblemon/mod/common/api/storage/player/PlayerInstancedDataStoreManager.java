// Stand-in for the Pokémon mod's player data store: each player's Pokédex.
package com.cobblemon.mod.common.api.storage.player;

import com.cobblemon.mod.common.api.pokedex.PokedexManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerInstancedDataStoreManager {
    private final Map<UUID, PokedexManager> pokedex = new HashMap<>();

    public PokedexManager getPokedexData(UUID player) { return pokedex.computeIfAbsent(player, PokedexManager::new); }
}
