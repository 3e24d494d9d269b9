// Stand-in for the Pokémon mod's BattleRegistry: the battles going on; a battle starts unless a BATTLE_STARTED_PRE listener cancels it.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class BattleRegistry {
    private static final List<PokemonBattle> BATTLES = new ArrayList<>();

    private BattleRegistry() {}

    /** Starts the battle; returns the event, cancelled (with the reason a listener gave) when it was refused. */
    public static BattleStartedEvent.Pre startBattle(PokemonBattle battle) {
        BattleStartedEvent.Pre event = CobblemonEvents.BATTLE_STARTED_PRE.post(new BattleStartedEvent.Pre(battle));
        if (!event.isCanceled()) BATTLES.add(battle);
        return event;
    }

    public static void closeBattle(PokemonBattle battle) { BATTLES.remove(battle); }

    /** The battle the player takes part in, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        for (PokemonBattle battle : BATTLES) {
            for (var actor : battle.getActors()) {
                for (var id : actor.getPlayerUUIDs()) if (id.equals(player.getUUID())) return battle;
            }
        }
        return null;
    }
}
