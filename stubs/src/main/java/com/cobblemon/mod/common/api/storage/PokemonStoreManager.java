// Stand-in for the Pokémon mod's PokemonStoreManager: each player's party.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    public PlayerPartyStore getParty(ServerPlayer player) {
        return parties.computeIfAbsent(player.getUUID(), PlayerPartyStore::new);
    }
}
