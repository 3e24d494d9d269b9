// Stand-in for the Pokémon mod's PokemonBattle: two sides, and what kind of battle they make.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleSide;

import java.util.Arrays;

public class PokemonBattle {
    private final BattleSide side1;
    private final BattleSide side2;

    public PokemonBattle(BattleSide side1, BattleSide side2) {
        this.side1 = side1;
        this.side2 = side2;
        side1.setOppositeSide(side2);
        side2.setOppositeSide(side1);
    }

    public BattleSide getSide1() { return side1; }

    public BattleSide getSide2() { return side2; }

    private static boolean all(BattleSide side, ActorType type) {
        return Arrays.stream(side.getActors()).allMatch(a -> a.getType() == type);
    }

    private static boolean any(BattleSide side, ActorType type) {
        return Arrays.stream(side.getActors()).anyMatch(a -> a.getType() == type);
    }

    public boolean isPvP() { return all(side1, ActorType.PLAYER) && all(side2, ActorType.PLAYER); }

    public boolean isPvN() {
        return (all(side1, ActorType.PLAYER) && any(side2, ActorType.NPC)) || (all(side2, ActorType.PLAYER) && any(side1, ActorType.NPC));
    }

    public boolean isPvW() {
        return (all(side1, ActorType.PLAYER) && any(side2, ActorType.WILD)) || (all(side2, ActorType.PLAYER) && any(side1, ActorType.WILD));
    }
}
