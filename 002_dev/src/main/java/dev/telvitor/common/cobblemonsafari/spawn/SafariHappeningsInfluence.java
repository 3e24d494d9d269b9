package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.util.FormTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Applies {@link SafariHappenings}' effects inside Cobblemon's spawning: the weight multipliers of
 * the swarm, full moon, downpour and heatwave, and the swarm's own spawn details injected into the
 * common bucket. Only player spawning in the safari dimension is affected.
 */
public final class SafariHappeningsInfluence implements SpawningInfluence {

    /**
     * This is the single shared instance; SafariSpawnBoost's contains() checks rely on it being
     * the same object.
     */
    public static final SafariHappeningsInfluence INSTANCE = new SafariHappeningsInfluence();

    /** Memoised type sets, one per {@link PokemonSpawnDetail}. */
    private static final Map<PokemonSpawnDetail, Set<String>> TYPES = new ConcurrentHashMap<>();

    private SafariHappeningsInfluence() {}

    /** Drop the type memo. */
    public static void clear() {
        // Memo entries live until this is called; they are never evicted one by one.
        TYPES.clear();
    }

    @Override
    public List<SpawnDetail> injectSpawns(String bucket, SpawnablePosition position) {
        // Only the swarm's details are injected, and only inside its biome.
        Swarm.Active swarm = Swarm.active();
        // Null means nothing to inject. Only the common bucket gets the swarm's details.
        if (swarm == null
                || swarm.offered().isEmpty()
                || !"common".equals(bucket)
                || !applies(position)
                || !position.getBiomeHolder().is(swarm.biome())) {
            return null;
        }
        // Keep only the details whose conditions this position satisfies.
        List<SpawnDetail> offered = new ArrayList<>(swarm.offered().size());
        for (SpawnDetail detail : swarm.offered()) {
            if (detail.isSatisfiedBy(position)) offered.add(detail);
        }
        // Null is returned rather than an empty list when no detail fits the position.
        return offered.isEmpty() ? null : offered;
    }

    @Override
    public float affectWeight(SpawnDetail detail, SpawnablePosition position, float weight) {
        // Other detail kinds and non-player spawners pass through unchanged.
        if (!(detail instanceof PokemonSpawnDetail pokemonDetail) || !applies(position)) return weight;

        // A detail without a species is left untouched.
        String raw = pokemonDetail.getPokemon().getSpecies();
        if (raw == null) return weight;
        // The id is normalised so it compares equal to the swarm's species id.
        String speciesId = SpeciesRules.normalizeId(raw);

        // The multipliers stack by multiplication. For example, a weight of 10 with a swarm
        // multiplier of 3 and a full-moon multiplier of 2 gives 60.
        float result = weight;

        // Swarm: the swarm species' own details, inside its biome.
        Swarm.Active swarm = Swarm.active();
        // Only the swarm's own details are boosted, not other details of the same species.
        if (swarm != null
                && swarm.speciesId().equals(speciesId)
                && swarm.details().contains(detail)
                && position.getBiomeHolder().is(swarm.biome())) {
            result *= (float) SafariConfigManager.get().events.swarm.weightMultiplier;
        }

        // Full Moon: the favoured types.
        if (SafariHappenings.fullMoon() && hasType(pokemonDetail, SafariHappenings.fullMoonTypes())) {
            result *= (float) SafariConfigManager.get().events.fullMoon.weightMultiplier;
        }

        // Downpour: the favoured types, where the rain falls on the spot.
        if (Downpour.isActive()
                && hasType(pokemonDetail, Downpour.types())
                && Downpour.fallsOnSpot(position.getCanSeeSky(), position.getBiomeHolder().value(), position.getPosition())) {
            result *= (float) SafariConfigManager.get().events.downpour.weightMultiplier;
        }

        // Heatwave: the favoured types inside its habitat biomes.
        if (Heatwave.isActive() && hasType(pokemonDetail, Heatwave.types()) && Heatwave.bakes(position.getBiomeHolder())) {
            result *= (float) SafariConfigManager.get().events.heatwave.weightMultiplier;
        }

        return result;
    }

    /** The safari dimension, player spawning — and nothing else is touched. */
    private static boolean applies(SpawnablePosition position) {
        return position.getSpawner() instanceof PlayerSpawner && SafariDimensions.isSafari(position.getWorld());
    }

    /**
     * Does the rolled species carry any of {@code favoured}? Empty favoured → nothing to boost.
     */
    private static boolean hasType(PokemonSpawnDetail detail, Set<String> favoured) {
        // An empty favoured set returns before any memo entry is computed.
        if (favoured.isEmpty()) return false;
        // Computed once per detail object. Matching assumes these type names are lower-case like
        // the favoured sets.
        Set<String> types = TYPES.computeIfAbsent(detail, SafariHappeningsInfluence::typesOf);
        for (String type : types) {
            if (favoured.contains(type)) return true;
        }
        return false;
    }

    /**
     * The detail's types from its species and form. An unresolved species gives no types.
     */
    private static Set<String> typesOf(PokemonSpawnDetail detail) {
        String raw = detail.getPokemon().getSpecies();
        // A malformed or unknown id gives an empty set, and that empty result is memoised too.
        ResourceLocation id = raw == null ? null : ResourceLocation.tryParse(SpeciesRules.normalizeId(raw));
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        return species == null ? Set.of() : FormTypes.of(species, detail.getPokemon());
    }
}
