// Stand-in for the Pokémon mod's BattleSide: the actors on one side of a battle.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public class BattleSide {
    private final BattleActor[] actors;
    private BattleSide opposite;

    public BattleSide(BattleActor... actors) {
        this.actors = actors;
        for (BattleActor actor : actors) actor.setSide(this);
    }

    public BattleActor[] getActors() { return actors; }

    public BattleSide getOppositeSide() { return opposite; }

    public void setOppositeSide(BattleSide opposite) { this.opposite = opposite; }
}
