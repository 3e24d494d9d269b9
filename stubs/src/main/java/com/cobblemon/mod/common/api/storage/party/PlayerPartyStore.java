// Stand-in for the Pokémon mod's PlayerPartyStore: a player's party; a Pokémon added to it is theirs.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class PlayerPartyStore extends PartyStore {
    private final UUID playerUUID;

    public PlayerPartyStore(UUID playerUUID) { this.playerUUID = playerUUID; }

    public UUID getPlayerUUID() { return playerUUID; }

    @Override
    public boolean add(Pokemon pokemon) {
        if (!super.add(pokemon)) return false;
        pokemon.setOwnerUUID(playerUUID);
        return true;
    }
}
