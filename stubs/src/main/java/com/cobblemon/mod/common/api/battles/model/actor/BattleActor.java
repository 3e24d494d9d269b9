// Stand-in for the Pokémon mod's BattleActor: one participant of a battle, the players behind it and its Pokémon.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.BattleSide;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BattleActor {
    private final ActorType type;
    private final List<UUID> playerUUIDs;
    private BattleSide side;
    private final List<BattlePokemon> pokemonList = new ArrayList<>();

    public BattleActor(ActorType type, List<UUID> playerUUIDs) {
        this.type = type;
        this.playerUUIDs = playerUUIDs;
    }

    public ActorType getType() { return type; }

    /** The actor's Pokémon in this battle. */
    public List<BattlePokemon> getPokemonList() { return pokemonList; }

    public Iterable<UUID> getPlayerUUIDs() { return playerUUIDs; }

    public BattleSide getSide() { return side; }

    public void setSide(BattleSide side) { this.side = side; }
}
