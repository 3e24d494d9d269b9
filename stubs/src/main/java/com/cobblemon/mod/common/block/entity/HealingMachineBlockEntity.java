// Stand-in for the Pokémon mod's HealingMachineBlockEntity: the machine that heals a party.
package com.cobblemon.mod.common.block.entity;

import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class HealingMachineBlockEntity {
    private UUID currentUser;

    public UUID getCurrentUser() { return currentUser; }

    public boolean isInUse() { return currentUser != null; }

    /** Starts healing a player's party; a machine already in use refuses. */
    public void activate(UUID user, PartyStore party) {
        if (isInUse()) return;
        currentUser = user;
        for (Pokemon pokemon : party) pokemon.heal();
    }
}
