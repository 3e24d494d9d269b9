// Stand-in for the Pokémon mod's player data store: each player's Pokédex, kept with the world (world/pokedex/<uuid>.dat).
package com.cobblemon.mod.common.api.storage.player;

import com.cobblemon.mod.common.api.pokedex.PokedexManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import standin.cobblemon.PlayerDataFiles;

public class PlayerInstancedDataStoreManager {
    private static final String FOLDER = "pokedex";

    private final Map<UUID, PokedexManager> pokedex = new HashMap<>();

    /** The player's Pokédex, read from the world the first time it is asked for. */
    public PokedexManager getPokedexData(UUID player) {
        return pokedex.computeIfAbsent(player, uuid -> {
            PokedexManager dex = new PokedexManager(uuid);
            CompoundTag saved = PlayerDataFiles.read(FOLDER, uuid);
            if (saved != null) dex.loadFromNBT(saved);
            return dex;
        });
    }

    /** Writes the player's Pokédex to the world, if it was read. */
    public void save(UUID player) {
        PokedexManager dex = pokedex.get(player);
        if (dex != null) PlayerDataFiles.write(FOLDER, player, dex.saveToNBT());
    }
}
