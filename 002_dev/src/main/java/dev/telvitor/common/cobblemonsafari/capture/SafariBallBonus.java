/*
 * Multiplies the catch rate that a catch-rate event carries when the configured loan ball is
 * thrown at a Pokémon outside battle in the Safari. The handler reads the config on every event
 * rather than keeping a copy.
 */
package dev.telvitor.common.cobblemonsafari.capture;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import net.minecraft.resources.ResourceLocation;

/**
 * The loan ball's out-of-battle catch-rate bonus inside the Safari. Applied only when the configured multiplier is above 1.0.
 */
public final class SafariBallBonus {

	private SafariBallBonus() {
	}

	public static void register() {
		CobblemonEvents.POKEMON_CATCH_RATE.subscribe(Priority.LOW, SafariBallBonus::apply);
	}

	private static void apply(PokemonCatchRateEvent event) {
		SafariConfig.Capture config = SafariConfigManager.get().capture;
		// Three cheap checks come before the ball lookup: a multiplier of 1.0 or less would not
		// raise the rate, and a non-null battle id means the Pokémon is in battle.
		if (config.safariBallOutOfBattleMultiplier <= 1.0 || event.getPokemonEntity().getBattleId() != null || !SafariDimensions.isSafari(event.getPokemonEntity().level())) {
			return;
		}

		ResourceLocation ball = event.getPokeBallEntity().getPokeBall().getName();
		// The ball's full namespaced id must equal the configured string exactly.
		if (!ball.toString().equals(SafariConfigManager.get().balls.loan.ballItem)) {
			return;
		}

		// A rate of 45 with a multiplier of 1.5 becomes 67.5, narrowed back to float.
		event.setCatchRate((float) (event.getCatchRate() * config.safariBallOutOfBattleMultiplier));
	}
}
