package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.stats.PlayerSafariStats;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatsStore;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Drives spawn liveliness in the safari dimension.
 *
 * <ul>
 *   <li>Cobblemon's {@link PlayerSpawner} does the spawning; this class only steers its rate,
 *       density and weights.
 *   <li>The rate of spawn attempts is scaled by {@code spawnRateMultiplier}.
 *   <li>The density cap is Cobblemon's {@code pokemonPerChunk} scaled by
 *       {@code pokemonPerChunkMultiplier}.
 *   <li>{@link NoveltyInfluence}, {@link SafariSpawnFilter} and {@link SafariHappeningsInfluence}
 *       are attached to each safari player's spawner.
 *   <li>When a boosted player leaves the safari, or native spawns are off, the rate and density
 *       are restored to the base values.
 * </ul>
 */
public final class SafariSpawnBoost {

    /** How often (in server ticks) players' spawners are refreshed — once a second. */
    private static final int CHECK_INTERVAL_TICKS = 20;

    /** The Cobblemon default multiplier (no change). */
    private static final float NORMAL_RATE = 1.0F;

    /** Players whose spawn caps are currently boosted. */
    private static final Set<UUID> BOOSTED = new HashSet<>();

    private static int tickCounter;

    private SafariSpawnBoost() {}

    /** Forget all tracking. */
    public static void reset() {
        BOOSTED.clear();
        NoveltyInfluence.clear();
        SafariSpawnFilter.clear();
        SnackBubble.reset();
        tickCounter = 0;
    }

    /** Called every server tick; does its work once per {@link #CHECK_INTERVAL_TICKS}. */
    public static void tick(MinecraftServer server) {
        // Work runs on every 20th call.
        if (++tickCounter < CHECK_INTERVAL_TICKS) return;
        tickCounter = 0;

        SafariConfig.Spawns config = SafariConfigManager.get().spawns;
        // Pushed on every run so a changed config takes effect within a second.
        NoveltyInfluence.setCaughtWeight(config.caughtSpeciesWeight);
        SafariStatsStore stats = SafariStatsStore.get(server);
        // Read fresh each run; it is the base both for boosting and for restoring.
        float basePerChunk = Cobblemon.INSTANCE.getConfig().getPokemonPerChunk();

        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            online.add(player.getUUID());
            PlayerSpawner spawner = PlayerExtensionsKt.getSpawner(player);
            // A player without a spawner is neither boosted nor restored, but still counts as
            // online.
            if (spawner == null) continue;

            if (SafariDimensions.isSafari(player.level()) && config.nativeSpawns) {
                // Re-applied on every run while in the safari; setting the same values again
                // changes nothing.
                spawner.setTickTimerMultiplier((float) config.spawnRateMultiplier);
                // For example, a base of 2 per chunk with a multiplier of 1.5 gives 3.
                spawner.setMaxPokemonPerChunk((float) (basePerChunk * config.pokemonPerChunkMultiplier));
                BOOSTED.add(player.getUUID());
                attachInfluences(spawner, player.getUUID(), stats);
                SafariSpawnFilter.updateCrowded(player, config.maxSameSpeciesNearby);
            } else if (BOOSTED.remove(player.getUUID())) {
                // Left the safari (or native spawns turned off): restore defaults.
                spawner.setTickTimerMultiplier(NORMAL_RATE);
                // Restores to Cobblemon's current value, not to whatever the spawner held before
                // the boost.
                spawner.setMaxPokemonPerChunk(basePerChunk);
                NoveltyInfluence.forget(player.getUUID());
                SafariSpawnFilter.forget(player.getUUID());
            }
        }
        // Players who went offline are dropped here without their spawners being restored.
        BOOSTED.retainAll(online);
        NoveltyInfluence.retain(online);
        SafariSpawnFilter.retain(online);
        // Refresh the filter only while someone is boosted, before the snack bubbles.
        if (!BOOSTED.isEmpty()) SafariSpawnFilter.refresh(server);
        // Snack bubbles are refreshed on every run, whether or not anyone is boosted.
        SnackBubble.refresh(server);
    }

    /** Attach the dimension's influences to a player's spawner and (re)feed the novelty layer. */
    private static void attachInfluences(PlayerSpawner spawner, UUID playerId, SafariStatsStore stats) {
        // The contains checks keep each influence attached only once, even though this runs every
        // second.
        if (!spawner.getInfluences().contains(NoveltyInfluence.INSTANCE)) {
            spawner.getInfluences().add(NoveltyInfluence.INSTANCE);
        }
        if (!spawner.getInfluences().contains(SafariSpawnFilter.INSTANCE)) {
            spawner.getInfluences().add(SafariSpawnFilter.INSTANCE);
        }
        if (!spawner.getInfluences().contains(SafariHappeningsInfluence.INSTANCE)) {
            spawner.getInfluences().add(SafariHappeningsInfluence.INSTANCE);
        }
        PlayerSafariStats playerStats = stats.find(playerId);
        Set<String> caught = playerStats == null ? Set.of() : playerStats.speciesCaught();
        // Refreshed only when the caught count changes; a change that keeps the same size is not
        // picked up.
        if (!NoveltyInfluence.hasSize(playerId, caught.size())) {
            // A copy is passed so later changes to the stats set do not reach the novelty layer.
            NoveltyInfluence.update(playerId, Set.copyOf(caught));
        }
    }
}
