/*
 * Turns Cobblemon battle events into per-actor stat increments through StatAwarder, once register
 * has subscribed the listeners. No state is kept: each listener reads everything it needs from its
 * event. Victories choose a win and loss stat pair from the battle type. A faint credits the
 * fainted Pokemon's actor and every actor on the opposing side. Mega Evolution, Terastallization,
 * Z-move and form change events each add one to the actor of the Pokemon involved.
 */
package dev.telvitor.common.scoremons.stats.handler;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;

import dev.telvitor.common.scoremons.stats.ScoremonsStats;
import dev.telvitor.common.scoremons.stats.StatAwarder;

import net.minecraft.resources.ResourceLocation;

/** Wins, losses, faints, knockouts, Mega Evolutions, Terastallizations, Z-moves and form changes. */
public final class BattleStatHandler {

    private BattleStatHandler() {}

    public static void register() {
        // Every subscription uses LOWEST priority, so these listeners run after subscribers
        // registered at higher priorities.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.LOWEST, BattleStatHandler::onVictory);
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.LOWEST, BattleStatHandler::onFainted);
        // The stat goes to the battle actor that owns the Pokemon, not to a player looked up
        // separately.
        CobblemonEvents.MEGA_EVOLUTION.subscribe(Priority.LOWEST,
                e -> StatAwarder.awardActor(e.getPokemon().getActor(), ScoremonsStats.MEGA_EVOLUTIONS));
        CobblemonEvents.TERASTALLIZATION.subscribe(Priority.LOWEST,
                e -> StatAwarder.awardActor(e.getPokemon().getActor(), ScoremonsStats.TERASTALLIZATIONS));
        CobblemonEvents.ZPOWER_USED.subscribe(Priority.LOWEST,
                e -> StatAwarder.awardActor(e.getPokemon().getActor(), ScoremonsStats.Z_MOVES_USED));
        CobblemonEvents.FORME_CHANGE.subscribe(Priority.LOWEST,
                e -> StatAwarder.awardActor(e.getPokemon().getActor(), ScoremonsStats.FORME_CHANGES));
    }

    /**
     * Wins by battle facet; losses are awarded against the same stat family. Wild battles
     * only count losses.
     */
    private static void onVictory(BattleVictoryEvent event) {
        // Battles ended by capturing the wild Pokemon are not counted.
        if (event.getWasWildCapture()) return;
        PokemonBattle battle = event.getBattle();
        ResourceLocation winStat;
        ResourceLocation lossStat;
        // The type checks run in the order PvP, PvN, PvW, and the first match decides both stats.
        if (battle.isPvP()) {
            winStat = ScoremonsStats.BATTLE_WON;
            lossStat = ScoremonsStats.BATTLE_LOSE;
        } else if (battle.isPvN()) {
            winStat = ScoremonsStats.NPC_BATTLES_WON;
            lossStat = ScoremonsStats.NPC_BATTLES_LOST;
        } else if (battle.isPvW()) {
            // A null win stat means the wild side's victory credits no one.
            winStat = null;
            lossStat = ScoremonsStats.WILD_BATTLES_LOST;
        } else {
            // Any other battle type awards nothing at all.
            return;
        }
        if (winStat != null) {
            // For example, in a 2v2 PvP battle both winners get BATTLE_WON and both losers get
            // BATTLE_LOSE.
            for (BattleActor winner : event.getWinners()) StatAwarder.awardActor(winner, winStat);
        }
        // Every branch that reaches this point assigns lossStat, so it is never null here.
        for (BattleActor loser : event.getLosers()) StatAwarder.awardActor(loser, lossStat);
    }

    /**
     * Credits a faint to the fainted Pokemon's actor and a knockout to every actor on the
     * opposing side.
     */
    private static void onFainted(BattleFaintedEvent event) {
        BattleActor victim = event.getKilled().getActor();
        StatAwarder.awardActor(victim, ScoremonsStats.POKEMON_FAINTED);
        // Each actor on the opposite side gets a knockout, whether or not it landed the hit. With
        // two actors there, both are credited.
        for (BattleActor opponent : victim.getSide().getOppositeSide().getActors()) {
            StatAwarder.awardActor(opponent, ScoremonsStats.POKEMON_KNOCKED_OUT);
        }
    }
}
