// Stand-in for the Pokémon mod's PokemonStoreManager: each player's party, kept with the world (world/pokemon/playerpartystore/<uuid>.dat).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import standin.cobblemon.PlayerDataFiles;

public class PokemonStoreManager {
    private static final String FOLDER = "pokemon/playerpartystore";

    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    /** The player's party, read from the world the first time it is asked for. */
    public PlayerPartyStore getParty(ServerPlayer player) {
        return parties.computeIfAbsent(player.getUUID(), uuid -> {
            PlayerPartyStore party = new PlayerPartyStore(uuid);
            CompoundTag saved = PlayerDataFiles.read(FOLDER, uuid);
            if (saved != null) {
                for (Tag pokemon : saved.getList("Party", Tag.TAG_COMPOUND)) party.add(Pokemon.loadFromNBT((CompoundTag) pokemon));
            }
            return party;
        });
    }

    /** Writes the player's party to the world, if it was read. */
    public void save(UUID player) {
        PlayerPartyStore party = parties.get(player);
        if (party == null) return;
        ListTag list = new ListTag();
        for (Pokemon pokemon : party) list.add(pokemon.saveToNBT(new CompoundTag()));
        CompoundTag data = new CompoundTag();
        data.put("Party", list);
        PlayerDataFiles.write(FOLDER, player, data);
    }
}
