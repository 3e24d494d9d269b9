/*
 * Gathers the species safari missions can name by walking every Pokémon spawn detail in
 * Cobblemon's world spawn pool. It keeps details whose conditions land in a registered safari
 * surface habitat and that pass the species filter. From the kept details it derives each species'
 * rarity and top spawn level, per-type and per-habitat species counts, the fully-evolved list, and
 * whether rod fishing is possible. of() hands back one shared cached instance and rebuilds it only
 * when the filter object, the pool object or the pool's detail count differs, or after
 * invalidate() drops it.
 */
package dev.telvitor.common.cobblemonsafari.bounty;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.biome.SafariBiomes;
import dev.telvitor.common.cobblemonsafari.config.BountySpeciesFilter;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;
import dev.telvitor.common.cobblemonsafari.spawn.SpawnSource;
import dev.telvitor.common.cobblemonsafari.spawn.SpeciesRules;
import dev.telvitor.common.cobblemonsafari.util.FormTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.ranges.IntRange;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;

/**
 * Everything the mission generator needs to know about what can actually be
 * caught in the safari, gathered from Cobblemon's spawn pool.
 *
 * <p>Built lazily and cached until the filter, the spawn pool or its size changes.
 */
final class BountyPool {
    /**
     * A detail with one of these position types is dropped unless the filter allows water; rod
     * spawns are included, so they count as water too.
     */
    private static final Set<String> WATER_POSITION_TYPES = Set.of(
        "submerged",
        "surface",
        "seafloor",
        "fishing"
    );
    /** Position type name of rod spawns. */
    private static final String FISHING_POSITION_TYPE = "fishing";
    /** Max sky light below which a spawn counts as underground. */
    private static final int UNDERGROUND_MAX_SKY_LIGHT = 8;

    private static BountyPool cached;
    /**
     * Compared by identity in of(), so a new filter instance forces a rebuild even if its settings
     * are equal.
     */
    private static Object cachedFilter;
    private static Object cachedSpawnPool;
    /**
     * Starts at -1, which no real detail count can equal.
     */
    private static int cachedSpawnCount = -1;

    /**
     * Ordered by resource identifier because it is copied from a TreeMap's values, with each
     * species listed once.
     */
    final List<Species> species;
    /**
     * For each species, the Rarity with the lowest ordinal among its qualifying details.
     */
    final Map<Species, Rarity> rarity;
    /** Number of eligible species per type. */
    final Map<String, Integer> typeWeights;
    /** Number of eligible species per habitat, for habitats that have any. */
    final Map<ResourceKey<Biome>, Integer> habitats;
    /** Species that evolve from something but into nothing, for EVOLVED missions. */
    final List<Species> evolved;
    /**
     * Highest upper bound of the level ranges among a species' qualifying details; a species whose
     * details all lack a range has no entry.
     */
    final Map<Species, Integer> maxLevel;
    /** Whether any allowed Pokemon can be hooked on a rod in a safari habitat. */
    final boolean fishable;

    private BountyPool(
        List<Species> species,
        Map<Species, Rarity> rarity,
        Map<String, Integer> typeWeights,
        Map<ResourceKey<Biome>, Integer> habitats,
        List<Species> evolved,
        Map<Species, Integer> maxLevel,
        boolean fishable
    ) {
        this.species = species;
        this.rarity = rarity;
        this.typeWeights = typeWeights;
        this.habitats = habitats;
        this.evolved = evolved;
        this.maxLevel = maxLevel;
        this.fishable = fishable;
    }

    static BountyPool of(MinecraftServer server, BountySpeciesFilter filter) {
        // The pool can be null, which counts as zero details and leaves build() with no species.
        Object world = CobblemonSpawnPools.WORLD_SPAWN_POOL;
        int count = world == null ? 0 : CobblemonSpawnPools.WORLD_SPAWN_POOL.getDetails().size();
        // Only the detail count is compared, so replacing details in the same pool object without
        // changing their number keeps the old cache.
        if (cached == null
            || cachedFilter != filter
            || cachedSpawnPool != world
            || cachedSpawnCount != count
        ) {
            cached = build(server, filter);
            cachedFilter = filter;
            cachedSpawnPool = world;
            cachedSpawnCount = count;
            CobblemonSafari.LOGGER.info("Safari missions can name {} species", cached.species.size());
        }
        return cached;
    }

    /**
     * Clearing the instance is enough, because of() rebuilds whenever cached is null.
     */
    static void invalidate() {
        cached = null;
    }

    private static BountyPool build(MinecraftServer server, BountySpeciesFilter filter) {
        // Habitats missing from the biome registry are skipped; the LinkedHashMap keeps
        // SURFACE_HABITATS order, which speciesPerHabitat later follows.
        Registry<Biome> biomeRegistry = server.registryAccess().registryOrThrow(Registries.BIOME);
        Map<ResourceKey<Biome>, Holder<Biome>> habitats = new LinkedHashMap<>();
        for (ResourceKey<Biome> key : SafariBiomes.SURFACE_HABITATS) {
            biomeRegistry.getHolder(key).ifPresent(holder -> habitats.put(key, holder));
        }

        Set<Rarity> allowedRarities = new HashSet<>();
        for (String bucket : filter.rarities) {
            allowedRarities.add(Rarity.fromBucket(bucket));
        }
        // Exclusions are normalized the same way species ids are, so they can be compared with
        // getResourceIdentifier().toString() in allowed().
        Set<String> excludedSpeciesIds = new HashSet<>();
        for (String exclusion : filter.excludedSpecies) {
            excludedSpeciesIds.add(SpeciesRules.normalizeId(exclusion));
        }
        // Lower-cased with Locale.ROOT to match ElementalType names as compared in allowed().
        Set<String> excludedTypeIds = new HashSet<>();
        for (String type : filter.excludedTypes) {
            excludedTypeIds.add(type.toLowerCase(Locale.ROOT));
        }

        // Keyed by identifier, so a species spawned by several details is stored once, in a fixed
        // order.
        Map<ResourceLocation, Species> species = new TreeMap<>();
        Map<Species, Rarity> rarityOf = new LinkedHashMap<>();
        Map<Species, Set<ResourceKey<Biome>>> habitatsOf = new LinkedHashMap<>();
        Map<Species, Integer> highestLevel = new LinkedHashMap<>();
        Map<Species, Set<String>> formTypesOf = new LinkedHashMap<>();
        boolean fishable = false;

        if (CobblemonSpawnPools.WORLD_SPAWN_POOL != null) {
            for (SpawnDetail detail : CobblemonSpawnPools.WORLD_SPAWN_POOL.getDetails()) {
                if (!(detail instanceof PokemonSpawnDetail pokemonDetail)) continue;
                Species resolved = speciesOf(pokemonDetail);
                // Runs before the species, type, rarity and water filters, so a rod spawn can make
                // the pool fishable even when its species is later excluded. It still needs an
                // easy biome, which honours the cave, time and weather flags. Once true, the check
                // is skipped for later details.
                if (!fishable
                    && resolved != null
                    && resolved.getImplemented()
                    && SpeciesRules.isAllowed(resolved, SpawnSource.NATURAL)
                    && isFishing(pokemonDetail)
                    && !easyBiomes(pokemonDetail, habitats, filter).isEmpty()) {
                    fishable = true;
                }
                if (resolved == null || !resolved.getImplemented()) continue;
                if (!allowed(resolved, excludedSpeciesIds, excludedTypeIds)) continue;
                Rarity detailRarity = Rarity.fromBucket(pokemonDetail.getBucket());
                if (!allowedRarities.contains(detailRarity)) continue;
                boolean water = isWater(pokemonDetail);
                if (water && !filter.allowWater) continue;
                Set<ResourceKey<Biome>> easyBiomes = easyBiomes(pokemonDetail, habitats, filter);
                if (easyBiomes.isEmpty()) continue;

                species.put(resolved.getResourceIdentifier(), resolved);
                // Keeps the lower ordinal: a species seen in details of ordinal 2 and ordinal 0
                // ends up with the ordinal 0 rarity.
                rarityOf.merge(resolved, detailRarity, (a, b) -> a.ordinal() <= b.ordinal() ? a : b);
                habitatsOf.computeIfAbsent(resolved, ignored -> new HashSet<>()).addAll(easyBiomes);
                formTypesOf
                    .computeIfAbsent(resolved, ignored -> new HashSet<>())
                    .addAll(FormTypes.of(resolved, pokemonDetail.getPokemon()));
                IntRange levels = pokemonDetail.getLevelRange();
                if (levels != null) {
                    // getLast() is the inclusive top of the Kotlin range; details with levels
                    // 5..20 and 10..30 give 30.
                    highestLevel.merge(resolved, levels.getLast(), Math::max);
                }
            }
        }

        List<Species> speciesList = List.copyOf(species.values());
        Map<String, Integer> typeWeights = new TreeMap<>();
        List<Species> evolved = new ArrayList<>();
        for (Species entry : speciesList) {
            // Each species adds 1 per distinct type in its set; a species spawned as both a fire
            // form and a water form adds 1 to each.
            for (String type : formTypesOf.getOrDefault(entry, Set.of())) {
                typeWeights.merge(type, 1, Integer::sum);
            }
            if (entry.getEvolutions().isEmpty() && entry.getPreEvolution() != null) {
                // Fully evolved: evolves from something but into nothing.
                evolved.add(entry);
            }
        }
        Map<ResourceKey<Biome>, Integer> speciesPerHabitat = new LinkedHashMap<>();
        for (ResourceKey<Biome> habitat : habitats.keySet()) {
            int count = 0;
            for (Species entry : speciesList) {
                // Every listed species got a habitat set at the computeIfAbsent above, so get() is
                // never null here.
                if (habitatsOf.get(entry).contains(habitat)) count++;
            }
            // Habitats with no eligible species are left out, so only habitats that can be
            // fulfilled appear.
            if (count > 0) speciesPerHabitat.put(habitat, count);
        }
        // Sorted by identifier string so the evolved list has a fixed order across rebuilds.
        evolved.sort(Comparator.comparing(entry -> entry.getResourceIdentifier().toString()));

        return new BountyPool(
            speciesList,
            rarityOf,
            typeWeights,
            speciesPerHabitat,
            List.copyOf(evolved),
            highestLevel,
            fishable
        );
    }

    private static Set<ResourceKey<Biome>> easyBiomes(
        PokemonSpawnDetail detail,
        Map<ResourceKey<Biome>, Holder<Biome>> habitats,
        BountySpeciesFilter filter
    ) {
        Set<ResourceKey<Biome>> matches = new HashSet<>();
        for (SpawningCondition<?> condition : detail.getConditions()) {
            // Conditions without biomes are ignored, so a detail whose conditions all lack biomes
            // gets no habitat and is dropped.
            if (condition.getBiomes() == null || condition.getBiomes().isEmpty()) continue;
            // Conditions flagged as Poké Snack spawns never count toward a habitat.
            if (Boolean.TRUE.equals(condition.isPokeSnack())) continue;
            // Underground means sky visibility is explicitly false or the max sky light is below
            // 8; a max of 7 is underground, 8 is not, and null fields do not count.
            boolean underground =
                Boolean.FALSE.equals(condition.getCanSeeSky())
                || (
                    condition.getMaxSkyLight() != null
                    && condition.getMaxSkyLight() < UNDERGROUND_MAX_SKY_LIGHT
                );
            // Any time range or weather flag counts as restricted, whatever its value.
            boolean timeRestricted = condition.getTimeRange() != null;
            boolean weatherRestricted = condition.isRaining() != null || condition.isThundering() != null;
            if (underground && !filter.allowCaves) continue;
            if (timeRestricted && !filter.allowTimeRestricted) continue;
            if (weatherRestricted && !filter.allowWeatherRestricted) continue;
            for (var habitat : habitats.entrySet()) {
                // A habitat matches when this condition's biomes fit it and no anticondition's
                // biome list fits it; only the anticondition's biomes are checked, not its other
                // fields.
                if (fits(condition, habitat.getValue()) && !excluded(detail, habitat.getValue())) {
                    matches.add(habitat.getKey());
                }
            }
        }
        return matches;
    }

    private static boolean fits(SpawningCondition<?> condition, Holder<Biome> biome) {
        // Anticonditions may reach here with no biome list; those never exclude a habitat.
        if (condition.getBiomes() == null) return false;
        return condition.getBiomes().stream().anyMatch(configured -> configured.fits(biome));
    }

    private static boolean excluded(PokemonSpawnDetail detail, Holder<Biome> biome) {
        for (SpawningCondition<?> condition : detail.getAnticonditions()) {
            if (fits(condition, biome)) return true;
        }
        return false;
    }

    private static boolean isFishing(PokemonSpawnDetail detail) {
        try {
            return FISHING_POSITION_TYPE.equals(detail.getSpawnablePositionType().getName());
        } catch (RuntimeException ignored) {
            // A position type that can't be read counts as not fishing.
            return false;
        }
    }

    private static boolean isWater(PokemonSpawnDetail detail) {
        try {
            return WATER_POSITION_TYPES.contains(detail.getSpawnablePositionType().getName());
        } catch (RuntimeException ignored) {
            // A position type that can't be read counts as not water.
            return false;
        }
    }

    private static boolean allowed(Species species, Set<String> excludedSpecies, Set<String> excludedTypes) {
        // Special species, species not allowed as natural spawns, and excluded ids are rejected
        // before the type check.
        if (SpeciesRules.isSpecial(species)
            || !SpeciesRules.isAllowed(species, SpawnSource.NATURAL)
            || excludedSpecies.contains(species.getResourceIdentifier().toString())) {
            return false;
        }
        // Uses the species' base types, while typeWeights is built from form types, so a form's
        // extra type cannot trigger an exclusion.
        for (ElementalType type : species.getTypes()) {
            if (excludedTypes.contains(type.getName())) return false;
        }
        return true;
    }

    private static Species speciesOf(PokemonSpawnDetail detail) {
        // A missing, blank or unparsable species string gives null, and the caller then skips the
        // detail.
        String speciesId = detail.getPokemon() == null ? null : detail.getPokemon().getSpecies();
        if (speciesId == null || speciesId.isBlank()) return null;
        ResourceLocation id = ResourceLocation.tryParse(SpeciesRules.normalizeId(speciesId));
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }

}
