package dev.telvitor.common.cobblemonsafari.points;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.HabitatEntry;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// Safari Points earned by catching Pokemon in the Safari; the balance is
// capped and spend() never overdrafts.
public final class SafariPoints {

	/**
	 * The balance never exceeds this value through add().
	 */
	private static final int MAX_BALANCE = 1_000_000;

	private SafariPoints() {
	}

	public static void register() {
		// Lowest priority: award after the other capture handlers ran.
		CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, SafariPoints::onCaptured);
	}

	// --- Balance ---

	public static int balance(ServerPlayer player) {
		return SafariPointsStore.get(player.getServer()).get(player.getUUID());
	}

	// Grants points (amount clamped to 0..cap headroom). Pushes a fresh stats
	// packet when the balance actually moved. Returns the granted amount
	// (negative requests grant nothing — spend() is the only way to take).
	public static int add(ServerPlayer player, int amount) {
		SafariPointsStore store = SafariPointsStore.get(player.getServer());
		int before = store.get(player.getUUID());
		// The sum is computed in long so that a large amount cannot overflow int. For example,
		// before 999_990 plus Integer.MAX_VALUE clamps to 1_000_000 and grants 10.
		int after = (int) Math.min(MAX_BALANCE, (long) before + Math.max(0, amount));
		if (after > before) {
			store.set(player.getUUID(), after);
			SafariNetwork.sendStats(player);
		}
		// Returns 0 when nothing moved, including a stored balance already above the cap, where
		// after < before and nothing is written.
		return Math.max(0, after - before);
	}

	// Takes exact points; false (balance untouched) when the balance falls
	// short.
	public static boolean spend(ServerPlayer player, int amount) {
		SafariPointsStore store = SafariPointsStore.get(player.getServer());
		int before = store.get(player.getUUID());
		// A negative amount is refused so spend() can never add points. Zero succeeds without
		// sending a packet.
		if (amount < 0 || before < amount)
			return false;
		store.set(player.getUUID(), before - amount);
		if (amount > 0)
			SafariNetwork.sendStats(player);
		return true;
	}

	// --- Catch reward ---

	private static void onCaptured(PokemonCapturedEvent event) {
		ServerPlayer player = event.getPlayer();
		SafariConfig.Points config = SafariConfigManager.get().points;
		if (!config.enabled || !SafariDimensions.isSafari(player.level()))
			return;
		int reward = reward(player, event.getPokemon(), config);
		int added = add(player, reward);
		// Records the granted amount, not the reward, so a catch capped at the limit counts less.
		// add() has already pushed the stats packet.
		SafariStatistics.add(player, SafariStatistics.POINTS_EARNED, added);
		// No message when nothing was granted (balance already at the cap).
		if (added <= 0)
			return;
		// The balance is read after add() so the action bar shows the new total.
		player.displayClientMessage(
				Component.translatable("cobblemon_safari.message.points_earned",
						SafariPointsIcon.amount(added),
						SafariPointsIcon.amount(balance(player))),
				true);
	}

	// Base reward by the catalog rarity of the species (COMMON when the species
	// is not indexed), plus the configured today's-special and shiny bonuses.
	private static int reward(ServerPlayer player, Pokemon pokemon, SafariConfig.Points config) {
		ResourceLocation speciesId = pokemon.getSpecies().getResourceIdentifier();
		HabitatEntry habitat = FeaturedRotation.index(player.getServer()).get(speciesId);
		// A species missing from the index pays the COMMON rate.
		Rarity rarity = habitat != null ? habitat.rarity() : Rarity.COMMON;
		int points = switch (rarity) {
			case COMMON -> config.perCatch.common;
			case UNCOMMON -> config.perCatch.uncommon;
			case RARE -> config.perCatch.rare;
			case ULTRA_RARE -> config.perCatch.ultraRare;
		};
		// Species are compared by identity, not by id.
		boolean featured = FeaturedRotation.today(player.getServer()).stream()
				.anyMatch(feature -> feature.species() == pokemon.getSpecies());
		if (featured)
			points += config.specialBonus;
		// Bonuses stack on the base, so a featured shiny earns base + specialBonus + shinyBonus. A
		// negative total grants nothing through add().
		if (pokemon.getShiny())
			points += config.shinyBonus;
		return points;
	}
}
