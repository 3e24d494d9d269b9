package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.api.spawning.spawner.Spawner;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Removes a safari spawn candidate whose species is forbidden, already at its
 * cap, or already crowding the player, so the roll goes to the other
 * candidates instead.
 */
public final class SafariSpawnFilter implements SpawningInfluence {

    /**
     * The single shared instance; all state is static, so every use of the filter reads the same
     * sets.
     */
    public static final SafariSpawnFilter INSTANCE = new SafariSpawnFilter();

    /**
     * Each set is swapped whole for an immutable copy, so a spawn check always reads a complete
     * set without locking.
     */
    private static volatile Set<String> forbidden = Set.of();
    private static volatile Set<String> atCap = Set.of();
    private static volatile Set<String> swarmAtCap = Set.of();

    /** Species with too many already around each player - spawning another of one of these only dies to same-species cap backoff. */
    private static final Map<UUID, Set<String>> CROWDED = new ConcurrentHashMap<>();

    /**
     * Compared by identity, so a replaced config object triggers a rebuild even without
     * invalidate().
     */
    private static SafariConfig builtFor;
    private static int builtSpeciesCount = -1;
    private static volatile boolean dirty = true;

    private SafariSpawnFilter() {
    }

    /** Rebuilds the forbidden set when needed and re-reads the species at their caps. */
    static void refresh(MinecraftServer server) {
        var config = SafariConfigManager.get();
        var speciesCount = PokemonSpecies.getSpecies().size();

        // The forbidden set changes only with the config or the species registry, so it is rebuilt
        // only then. The cap sets are re-read on every call.
        if (dirty || config != builtFor || speciesCount != builtSpeciesCount) {
            var blocked = new HashSet<String>();
            for (var species : PokemonSpecies.getSpecies()) {
                if (!SpeciesRules.isAllowed(species, SpawnSource.NATURAL)) {
                    blocked.add(species.getResourceIdentifier().toString());
                }
            }
            forbidden = Set.copyOf(blocked);
            builtFor = config;
            builtSpeciesCount = speciesCount;
            dirty = false;
        }

        atCap = Set.copyOf(SpecialSpawnCounter.speciesAtCap(server, SpawnSource.NATURAL));
        swarmAtCap = Set.copyOf(SpecialSpawnCounter.speciesAtCap(server, SpawnSource.SWARM));
    }

    /** Counts the wild Pokemon near the player and flags the species already at their same-species cap. */
    static void updateCrowded(ServerPlayer player, int maxNearby) {
        // A limit of zero or less turns crowding off for this player.
        if (maxNearby <= 0) {
            CROWDED.remove(player.getUUID());
            return;
        }

        // Reaches 48 blocks in every direction around the player's block, vertical included.
        var box = new AABB(player.blockPosition()).inflate(NativeSpawnRules.SAME_SPECIES_RADIUS);
        var counts = new HashMap<String, Integer>();
        for (var pokemon : player.level().getEntitiesOfClass(PokemonEntity.class, box,
                entity -> entity.getPokemon().isWild())) {
            counts.merge(pokemon.getPokemon().getSpecies().getResourceIdentifier().toString(), 1, Integer::sum);
        }

        var crowded = new HashSet<String>();
        counts.forEach((species, count) -> {
            if (count >= Swarm.sameSpeciesCap(species, maxNearby)) {
                crowded.add(species);
            }
        });

        // Only players with at least one crowded species keep an entry.
        if (crowded.isEmpty()) {
            CROWDED.remove(player.getUUID());
        } else {
            CROWDED.put(player.getUUID(), Set.copyOf(crowded));
        }
    }

    static void forget(UUID player) {
        CROWDED.remove(player);
    }

    static void retain(Set<UUID> online) {
        // Drops the entries of players who are not in the given set.
        CROWDED.keySet().retainAll(online);
    }

    /** Safari config was replaced - re-derive the forbidden set on the next refresh. */
    public static void invalidate() {
        dirty = true;
    }

    /** Empties every structure so no world's state leaks into the next. */
    static void clear() {
        forbidden = Set.of();
        atCap = Set.of();
        swarmAtCap = Set.of();
        CROWDED.clear();
        builtFor = null;
        builtSpeciesCount = -1;
        dirty = true;
    }

    @Override
    public boolean isAllowedPosition(ServerLevel world, BlockPos pos, SpawnablePositionCalculator<?, ?> calculator) {
        // Only safari levels are limited; elsewhere every position passes.
        if (!SafariDimensions.isSafari(world)) {
            return true;
        }
        // Positions close to a loaded Snack are refused outright.
        return SnackBubble.allows(pos);
    }

    @Override
    public boolean affectSpawnable(SpawnDetail detail, SpawnablePosition position) {
        // Returning true keeps the candidate. Anything that is not a Pokemon spawn, not from a
        // player spawner, or outside the safari passes.
        if (!(detail instanceof PokemonSpawnDetail pokemon)) {
            return true;
        }

        if (!(position.getSpawner() instanceof PlayerSpawner playerSpawner) || !SafariDimensions.isSafari(position.getWorld())) {
            return true;
        }

        var raw = pokemon.getPokemon().getSpecies();
        if (raw == null) {
            // No species named on the detail: nothing to check here.
            return true;
        }
        // Compared below against ids built from species resource identifiers.
        var speciesId = SpeciesRules.normalizeId(raw);

        // Swarm candidates answer only to the swarm cap, not to the natural rules.
        if (Swarm.isSwarmDetail(detail, position.getBiomeHolder())) {
            if (swarmAtCap.contains(speciesId)) {
                return false;
            }
        } else if (forbidden.contains(speciesId) || atCap.contains(speciesId)) {
            return false;
        }

        // Dropping it here spends this roll's free weight on a candidate that
        // will actually spawn, instead of wasting it on a certain backoff.
        var nearby = CROWDED.get(playerSpawner.getUuid());
        // The crowding check applies to swarm and natural candidates alike. A player with no entry
        // has nothing crowded.
        return nearby == null || !nearby.contains(speciesId);
    }
}
