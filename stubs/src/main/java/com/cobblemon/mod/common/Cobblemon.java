// Stand-in for the Pokémon mod's main object: its implementation, config and player data.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private CobblemonImplementation implementation = () -> null;
    private final CobblemonConfig config = new CobblemonConfig();
    private final PlayerInstancedDataStoreManager playerDataManager = new PlayerInstancedDataStoreManager();
    private final PokemonStoreManager storage = new PokemonStoreManager();

    public CobblemonImplementation getImplementation() { return implementation; }

    public void setImplementation(CobblemonImplementation implementation) { this.implementation = implementation; }

    public CobblemonConfig getConfig() { return config; }

    public PlayerInstancedDataStoreManager getPlayerDataManager() { return playerDataManager; }

    public PokemonStoreManager getStorage() { return storage; }
}
