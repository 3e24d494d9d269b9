package dev.telvitor.common.scoremons.stats.handler;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.scoremons.stats.ScoremonsStats;
import dev.telvitor.common.scoremons.stats.StatAwarder;

import net.minecraft.server.level.ServerPlayer;

/** Captures, legendaries/mythicals/Ultra Beasts, critical captures, Poké Balls thrown and fishing bites. */
public final class CaptureStatHandler {

    private CaptureStatHandler() {}

    public static void register() {
        // Captures credit the player taken from the event directly, not a battle actor.
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, CaptureStatHandler::onCaptured);
        // Critical captures are read from the capture calculation and only count when it succeeds.
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.subscribe(Priority.LOWEST, CaptureStatHandler::onCaptureCalculated);
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.LOWEST, CaptureStatHandler::onBallHit);
        CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.subscribe(Priority.LOWEST, CaptureStatHandler::onBite);
    }

    /**
     * The rarity flags are checked independently. A Pokemon flagged both legendary and mythical
     * raises both stats.
     */
    private static void onCaptured(PokemonCapturedEvent event) {
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();
        if (pokemon.isLegendary()) {
            StatAwarder.award(player, ScoremonsStats.LEGENDARY_CAUGHT);
        }
        if (pokemon.isMythical()) {
            StatAwarder.award(player, ScoremonsStats.MYTHICAL_CAUGHT);
        }
        if (pokemon.isUltraBeast()) {
            StatAwarder.award(player, ScoremonsStats.ULTRA_BEASTS_CAUGHT);
        }
        // Marks the Pokemon already carries when caught count toward the catcher's marks.
        StatAwarder.award(player, ScoremonsStats.MARKS_OBTAINED, pokemon.getMarks().size());
    }

    private static void onCaptureCalculated(PokeBallCaptureCalculatedEvent event) {
        CaptureContext result = event.getCaptureResult();
        // Both flags are required, so a critical capture that fails is not counted. Throws by
        // anything other than a ServerPlayer are skipped.
        if (result.isCriticalCapture() && result.isSuccessfulCapture()
                && event.getThrower() instanceof ServerPlayer player) {
            StatAwarder.award(player, ScoremonsStats.CRITICAL_CAPTURES);
        }
    }

    private static void onBallHit(ThrownPokeballHitEvent event) {
        // Canceled hits are not counted as throws.
        if (event.isCanceled()) return;
        // A hit is credited only when getOwner yields a ServerPlayer. Otherwise no stat changes.
        if (event.getPokeBall().getOwner() instanceof ServerPlayer player) {
            StatAwarder.award(player, ScoremonsStats.POKEBALL_THROWN);
        }
    }

    private static void onBite(BobberSpawnPokemonEvent.Post event) {
        // A bite is credited only when getPlayerOwner yields a ServerPlayer. Otherwise nothing is
        // recorded.
        if (event.getBobber().getPlayerOwner() instanceof ServerPlayer player) {
            StatAwarder.award(player, ScoremonsStats.POKEMON_REEL);
        }
    }
}
