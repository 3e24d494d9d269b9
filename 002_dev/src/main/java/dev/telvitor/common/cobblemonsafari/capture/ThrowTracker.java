package dev.telvitor.common.cobblemonsafari.capture;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Remembers, for each thrown ball, whether its target was already battling when the catch rate was
 * worked out. Also tells night from the world clock.
 */
public final class ThrowTracker {

    // Minecraft clock: a day spans [0, 24000); night is the band [12542, 23459].
    private static final long TICKS_PER_DAY = 24000;
    private static final long NIGHT_START = 12542;
    private static final long NIGHT_END = 23459;

    // Whether each thrown ball hit a Pokémon that was already in a battle.
    // Weak keys, so balls that are no longer referenced drop out.
    private static final Map<EmptyPokeBallEntity, Boolean> IN_BATTLE = new WeakHashMap<>();

    private ThrowTracker() {}

    public static void register() {
        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(Priority.LOWEST, ThrowTracker::onCatchRate);
    }

    private static void onCatchRate(PokemonCatchRateEvent event) {
        if (event.getPokeBallEntity() != null && event.getPokemonEntity() != null) {
            // A later catch-rate event for the same ball overwrites the earlier value.
            IN_BATTLE.put(event.getPokeBallEntity(), event.getPokemonEntity().getBattleId() != null);
        }
    }

    // Null when the ball is null or no catch-rate event was recorded for it.
    public static Boolean wasInBattle(EmptyPokeBallEntity ball) {
        return ball == null ? null : IN_BATTLE.get(ball);
    }

    public static boolean isNight(Entity where) {
        return isNight(where.level().getDayTime());
    }

    public static boolean isNight(long dayTime) {
        // floorMod folds negative and multi-day times into [0, 24000). For example, 36600 becomes
        // 12600, which counts as night.
        long time = Math.floorMod(dayTime, TICKS_PER_DAY);
        return time >= NIGHT_START && time <= NIGHT_END;
    }

    public static void reset() {
        IN_BATTLE.clear();
    }
}
