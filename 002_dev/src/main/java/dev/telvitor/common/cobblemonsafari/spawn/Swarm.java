package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * The swarm: one species drawn per rotation period and anchored to one biome,
 * where it spawns. Shared by all players.
 */
public final class Swarm {
    /** Name of the common spawn bucket; its details are never offered as the swarm showpiece. */
    static final String COMMON_BUCKET = "common";

    /**
     * This is XORed into the draw seed along with the world's rotation salt.
     */
    private static final long SEED_MIX = 0x5a4d5741524dL;

    /**
     * The active swarm: the species, the anchored biome it spawns in, its spawn
     * details, the offered details, the main detail's aspects, the exclusions and
     * the snack-free conditions of snack-only details.
     */
    public record Active(Species species, String speciesId, ResourceKey<Biome> biome, Rarity rarity,
                         List<SpawnDetail> details, List<SpawnDetail> offered, List<String> aspects,
                         List<SwarmRules.Exclusion> excluded, Map<SpawnDetail, List<SpawningCondition<?>>> snackFree) {
    }

    /**
     * One anchorable habitat: a biome, its effective rarity and its surviving details.
     */
    private record Habitat(ResourceKey<Biome> biome, Rarity rarity, List<PokemonSpawnDetail> details) {
    }

    /** One species' surviving habitats, bundled with its spawn data. */
    private record Candidate(SwarmSpawnData.SpeciesDetails data, List<Habitat> habitats) {
    }

    /** Cache key: a swarm draws once per rotation period for a given config and revision. */
    private static long drawnPeriod = Long.MIN_VALUE;
    private static long drawnRevision = Long.MIN_VALUE;
    private static SafariConfig drawnConfig;
    /**
     * Readers copy this field into a local first, so one check always sees a single swarm. The
     * draw-key fields are written only by current.
     */
    private static volatile Active active;
    /**
     * Lazily-built cache of the rarity-independent per-species spawn data
     * used by the draw. Cleared by {@link #reset} and {@link #invalidateSpawnData}.
     * See {@link SwarmSpawnData}.
     */
    @Nullable
    private static List<SwarmSpawnData.SpeciesDetails> spawnData;

    private Swarm() {
    }

    /** Clears the cached draw and spawn data. */
    public static void reset() {
        active = null;
        drawnPeriod = Long.MIN_VALUE;
        drawnRevision = Long.MIN_VALUE;
        drawnConfig = null;
        spawnData = null;
    }

    /**
     * Drops the cached per-species spawn data so the next draw rebuilds it
     * against the current species data.
     */
    public static void invalidateSpawnData() {
        spawnData = null;
    }

    /** The active swarm, or {@code null} outside one. @see #current */
    @Nullable
    static Active active() {
        return active;
    }

    /**
     * The swarm for the current rotation period, drawn on demand and cached per
     * period, revision and config, or {@code null} when the featured index is empty,
     * the swarm is off, its chance roll misses, or no species survives its filters.
     */
    @Nullable
    public static Active current(MinecraftServer server) {
        long period = FeaturedRotation.period();
        long revision = FeaturedRotation.revision();
        SafariConfig config = SafariConfigManager.get();
        // The config is compared by reference, so a reloaded config object forces a redraw even
        // when its values are unchanged.
        if (period != drawnPeriod || revision != drawnRevision || config != drawnConfig) {
            Map<ResourceLocation, HabitatEntry> index = FeaturedRotation.index(server);
            // The keys are left untouched here, so the next call tries the draw again.
            if (index.isEmpty()) {
                return null;
            }
            // A null result is cached as well, so a missed chance roll is not rerolled within the
            // same period and revision.
            active = draw(server, period, config);
            drawnPeriod = period;
            drawnRevision = revision;
            drawnConfig = config;
        }
        return active;
    }

    /**
     * True when this pokemon is the swarm's species, spawning in its anchored
     * biome, and not excluded.
     */
    public static boolean isSwarming(Pokemon pokemon, Holder<Biome> biome) {
        Active swarm = active;
        // Species are compared by instance, not by id.
        return swarm != null
                && swarm.species() == pokemon.getSpecies()
                && biome.is(swarm.biome())
                && !SwarmRules.isExcluded(swarm.excluded(), pokemon);
    }

    /**
     * True when the given spawn detail belongs to the swarm and spawns in its
     * anchored biome.
     */
    static boolean isSwarmDetail(SpawnDetail detail, Holder<Biome> biome) {
        Active swarm = active;
        return swarm != null && swarm.details().contains(detail) && biome.is(swarm.biome());
    }

    /**
     * The same-species crowd cap for a placement: the swarm species gets
     * {@code events.swarm.maxNearby} when it is higher. Anything else (and the
     * cap-off switches) passes through untouched.
     */
    static int sameSpeciesCap(String speciesId, int usual) {
        Active swarm = active;
        int swarmCap = SafariConfigManager.get().events.swarm.maxNearby;
        // A non-positive usual cap means the cap is off and stays off. The swarm cap can only
        // raise the cap: usual 3 with swarm 8 gives 8, and usual 10 with swarm 8 gives 10.
        if (usual <= 0 || swarm == null || swarmCap <= 0 || !swarm.speciesId().equals(speciesId)) {
            return usual;
        }
        return Math.max(usual, swarmCap);
    }

    /** Builds (or returns the cached) rarity-independent per-species spawn data. */
    private static List<SwarmSpawnData.SpeciesDetails> spawnData(MinecraftServer server) {
        if (spawnData == null) {
            spawnData = SwarmSpawnData.build(server);
        }
        return spawnData;
    }

    /**
     * The per-period swarm lottery: rolls the swarm chance on a period-seeded
     * stream, groups every allowed species' habitats by rarity bucket, picks a
     * bucket weighted by the configured weights, then picks a species and a
     * habitat uniformly. Returns null on a miss or an empty candidate set.
     * Spawns nothing itself.
     */
    @Nullable
    private static Active draw(MinecraftServer server, long period, SafariConfig config) {
        SafariConfig.Swarm settings = config.events.swarm;
        // Turning off native spawns also disables the swarm.
        if (!settings.enabled || !config.spawns.nativeSpawns) {
            return null;
        }
        // The multiply binds before the XOR, giving (period * 31) ^ salt ^ SEED_MIX. The same
        // period, salt and config always give the same swarm, even after a redraw.
        Random random = new Random(period * 0x1F ^ SafariWorldState.get(server).rotationSalt() ^ SEED_MIX);
        // Random values are consumed in this order: chance, bucket, candidate, habitat. Reordering
        // the calls or the spawn data changes which swarm a given period gets.
        if (random.nextDouble() >= settings.chance) {
            return null;
        }
        Set<Rarity> buckets = SwarmRules.allowedBuckets(settings.buckets);
        List<SwarmRules.Exclusion> exclusions = SwarmRules.parseExclusions(settings.excludeList);
        Map<Rarity, List<Candidate>> byBucket = new EnumMap<>(Rarity.class);
        for (SwarmSpawnData.SpeciesDetails data : spawnData(server)) {
            if (!SpeciesRules.isAllowed(data.species, SpawnSource.SWARM)) {
                continue;
            }
            for (Map.Entry<Rarity, List<Habitat>> entry : habitatsByBucket(data, exclusions).entrySet()) {
                // A bucket must be both listed and have a positive weight, which keeps every
                // weight summed in drawBucket above zero.
                if (buckets.contains(entry.getKey()) && SwarmRules.weightOf(entry.getKey(), settings.weights) > 0) {
                    byBucket.computeIfAbsent(entry.getKey(), rarity -> new ArrayList<>())
                            .add(new Candidate(data, entry.getValue()));
                }
            }
        }
        // The EnumMap iterates in enum order, so the bucket walk is deterministic.
        Rarity bucket = drawBucket(byBucket, settings.weights, random);
        if (bucket == null) {
            CobblemonSafari.LOGGER.info("Safari swarm: no species fits events.swarm (buckets {}, {} exclusions), no swarm this rotation",
                    settings.buckets, exclusions.size());
            return null;
        }
        List<Candidate> candidates = byBucket.get(bucket);
        // Every stored candidate holds at least one habitat, and every habitat holds at least one
        // detail, so these picks and main are never empty or null.
        Candidate chosen = candidates.get(random.nextInt(candidates.size()));
        Habitat habitat = chosen.habitats().get(random.nextInt(chosen.habitats().size()));
        List<SpawnDetail> details = List.copyOf(habitat.details());
        // Snack-only details are kept with their snack-free conditions; the other
        // details outside the common bucket are offered.
        List<SpawnDetail> offered = new ArrayList<>();
        // Details are keyed by instance rather than by equals.
        Map<SpawnDetail, List<SpawningCondition<?>>> snackFree = new IdentityHashMap<>();
        PokemonSpawnDetail main = null;
        for (PokemonSpawnDetail detail : habitat.details()) {
            List<SpawningCondition<?>> withoutSnack = chosen.data().snackFree.get(detail);
            if (withoutSnack != null) {
                snackFree.put(detail, withoutSnack);
            } else if (!COMMON_BUCKET.equals(detail.getBucket())) {
                offered.add(detail);
            }
            // The main detail is the heaviest one; its aspects describe the swarm.
            if (main == null || detail.getWeight() > main.getWeight()) {
                main = detail;
            }
        }
        // The TreeSet sorts and de-duplicates the aspects, giving a stable order.
        List<String> aspects = List.copyOf(new TreeSet<>(main.getPokemon().getAspects()));
        CobblemonSafari.LOGGER.info("Safari swarm: {} in {} ({}, {} spawn details{}, drawn among {} {} species)",
                chosen.data().speciesId, habitat.biome().location(), habitat.rarity(), details.size(),
                snackFree.isEmpty() ? "" : ", Poké Snack-only: swarm spawner only",
                candidates.size(), bucket);
        return new Active(chosen.data().species, chosen.data().speciesId, habitat.biome(), habitat.rarity(),
                details, List.copyOf(offered), aspects, exclusions, Collections.unmodifiableMap(snackFree));
    }

    /**
     * Picks a spawn-weight bucket across the buckets that actually have
     * candidates, weighted by their nested-config entries.
     */
    @Nullable
    private static Rarity drawBucket(Map<Rarity, List<Candidate>> byBucket, SafariConfig.SpawnWeights weights,
                                     Random random) {
        int total = 0;
        for (Rarity rarity : byBucket.keySet()) {
            // Example: buckets present with weights 10 and 3 give a total of 13. Rolls 0 to 9 pick
            // the first bucket in enum order and rolls 10 to 12 pick the second.
            total += SwarmRules.weightOf(rarity, weights);
        }
        if (total <= 0) {
            return null;
        }
        int roll = random.nextInt(total);
        for (Rarity rarity : byBucket.keySet()) {
            roll -= SwarmRules.weightOf(rarity, weights);
            if (roll < 0) {
                return rarity;
            }
        }
        return null;
    }

    /**
     * Groups a species' habitats by the lowest-ordinal rarity among their
     * non-excluded details; habitats with no detail left are dropped.
     * Special-label species are always filed as ultra rare.
     */
    private static Map<Rarity, List<Habitat>> habitatsByBucket(SwarmSpawnData.SpeciesDetails data,
                                                               List<SwarmRules.Exclusion> exclusions) {
        boolean special = SpeciesRules.isSpecial(data.species);
        Map<Rarity, List<Habitat>> grouped = new EnumMap<>(Rarity.class);
        for (Map.Entry<ResourceKey<Biome>, List<PokemonSpawnDetail>> entry : data.byHabitat.entrySet()) {
            List<PokemonSpawnDetail> kept = new ArrayList<>();
            Rarity rarity = null;
            for (PokemonSpawnDetail detail : entry.getValue()) {
                if (SwarmRules.isExcluded(exclusions, data.speciesId, detail.getPokemon())) {
                    continue;
                }
                kept.add(detail);
                Rarity detailRarity = Rarity.fromBucket(detail.getBucket());
                // A habitat files under its lowest-ordinal rarity among the kept details.
                if (rarity == null || detailRarity.ordinal() < rarity.ordinal()) {
                    rarity = detailRarity;
                }
            }
            if (!kept.isEmpty()) {
                // The special-label override ignores the details' own buckets, and the stored
                // Habitat carries this effective rarity.
                Rarity effective = special ? Rarity.ULTRA_RARE : rarity;
                grouped.computeIfAbsent(effective, key -> new ArrayList<>())
                        .add(new Habitat(entry.getKey(), effective, List.copyOf(kept)));
            }
        }
        return grouped;
    }
}
