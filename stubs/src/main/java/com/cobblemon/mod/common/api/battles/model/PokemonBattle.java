// Stand-in for the Pokémon mod's PokemonBattle: two sides, their actors and players, and what kind of battle they make.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds just two sides and a random id; the mod's battle also takes a battle format and runs the
 * fight through its Showdown engine, neither of which this stub has.
 */
public class PokemonBattle {
    private final BattleSide side1;
    private final BattleSide side2;
    private final UUID battleId = UUID.randomUUID();

    public PokemonBattle(BattleSide side1, BattleSide side2) {
        this.side1 = side1;
        this.side2 = side2;
        side1.setOppositeSide(side2);
        side2.setOppositeSide(side1);
    }

    public BattleSide getSide1() { return side1; }

    public BattleSide getSide2() { return side2; }

    public UUID getBattleId() { return battleId; }

    /** The actors of both sides. */
    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(Arrays.asList(side1.getActors()));
        actors.addAll(Arrays.asList(side2.getActors()));
        return actors;
    }

    /** The online players behind the actors. */
    public List<ServerPlayer> getPlayers() {
        MinecraftServer server = Cobblemon.INSTANCE.getImplementation().server();
        List<ServerPlayer> players = new ArrayList<>();
        // The stub's default implementation returns no server, so this list stays empty unless an
        // implementation is set first.
        if (server == null) return players;
        for (BattleActor actor : getActors()) {
            for (UUID id : actor.getPlayerUUIDs()) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player != null) players.add(player);
            }
        }
        return players;
    }

    /** Ends the battle at once, with no winner: its Pokémon in the world are out of battle again. */
    public void stop() {
        for (BattleActor actor : getActors()) {
            for (BattlePokemon pokemon : actor.getPokemonList()) {
                if (pokemon.getEntity() != null && battleId.equals(pokemon.getEntity().getBattleId())) pokemon.getEntity().setBattleId(null);
            }
        }
        BattleRegistry.closeBattle(this);
    }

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
