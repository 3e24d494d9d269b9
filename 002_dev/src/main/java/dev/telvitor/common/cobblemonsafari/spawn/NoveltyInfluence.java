package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.api.spawning.spawner.Spawner;

import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Weights natural Safari spawns against species the player has already
 * caught, without removing anything from the biome tables: the vanilla
 * Cobblemon spawn calculation runs as usual, and each candidate's weight
 * then passes through every attached {@link SpawningInfluence}.
 *
 * Only applies while the caught-species factor is below 1; the caught sets
 * are kept up to date every second by {@link SafariSpawnBoost}.
 */
public final class NoveltyInfluence implements SpawningInfluence {

    /** Single shared instance attached to the players' spawners. */
    public static final NoveltyInfluence INSTANCE = new NoveltyInfluence();

    /** Weight multiplier for an already caught species. */
    private static volatile float caughtWeight = 1.0f;

    /** Caught species per player, normalized "namespace:path" form. */
    private static final Map<UUID, Set<String>> CAUGHT = new ConcurrentHashMap<>();

    /**
     * Only the shared INSTANCE exists.
     */
    private NoveltyInfluence() {
    }

    /**
     * The set is replaced whole. SafariSpawnBoost passes an immutable copy, so readers on spawn
     * threads never see it change.
     */
    static void update(UUID playerId, Set<String> caughtSpecies) {
        CAUGHT.put(playerId, caughtSpecies);
    }

    /**
     * Whether the caught set stored for {@code playerId} exists and has
     * {@code size} entries.
     */
    static boolean hasSize(UUID playerId, int size) {
        // Only the size is compared: a stored set with the same number of entries counts as
        // current.
        Set<String> caught = CAUGHT.get(playerId);
        return caught != null && caught.size() == size;
    }

    static void forget(UUID playerId) {
        CAUGHT.remove(playerId);
    }

    static void retain(Set<UUID> onlinePlayers) {
        // Drops the entries of players who are no longer online.
        CAUGHT.keySet().retainAll(onlinePlayers);
    }

    static void clear() {
        CAUGHT.clear();
    }

    static void setCaughtWeight(double weight) {
        // Narrowed to float once here, so each weight call reads a single volatile.
        caughtWeight = (float) weight;
    }

    @Override
    public float affectWeight(SpawnDetail detail, SpawnablePosition position, float weight) {
        // Read once, so one call uses one factor even if the setter runs meanwhile.
        float factor = caughtWeight;
        // The influence only ever lowers weights. A factor of 1 or more, non-player spawners and
        // other dimensions all leave the weight as is.
        if (factor >= 1.0f
                || !(detail instanceof PokemonSpawnDetail pokemonDetail)
                || !(position.getSpawner() instanceof PlayerSpawner playerSpawner)
                || !SafariDimensions.isSafari(position.getWorld())) {
            return weight;
        }
        // The set is keyed by the player owning the spawner; no set means no reduction.
        Set<String> caught = CAUGHT.get(playerSpawner.getUuid());
        String species = pokemonDetail.getPokemon().getSpecies();
        // Normalized before lookup to match the namespace:path form the sets hold.
        if (caught != null && species != null
                && caught.contains(SpeciesRules.normalizeId(species))) {
            // A weight of 10 with a factor of 0.25 gives 2.5.
            return weight * factor;
        }
        return weight;
    }
}
