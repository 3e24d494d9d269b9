// Stand-in for the Pokémon mod's BattleActor: one participant of a battle and the players behind it.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.BattleSide;

import java.util.List;
import java.util.UUID;

public class BattleActor {
    private final ActorType type;
    private final List<UUID> playerUUIDs;
    private BattleSide side;

    public BattleActor(ActorType type, List<UUID> playerUUIDs) {
        this.type = type;
        this.playerUUIDs = playerUUIDs;
    }

    public ActorType getType() { return type; }

    public Iterable<UUID> getPlayerUUIDs() { return playerUUIDs; }

    public BattleSide getSide() { return side; }

    public void setSide(BattleSide side) { this.side = side; }
}
