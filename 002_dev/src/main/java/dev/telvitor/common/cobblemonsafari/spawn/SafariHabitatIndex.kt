package dev.telvitor.common.cobblemonsafari.spawn

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.pokemon.Species

import dev.telvitor.common.cobblemonsafari.CobblemonSafari
import dev.telvitor.common.cobblemonsafari.biome.SafariBiomes

import java.util.TreeMap

import kotlin.jvm.JvmStatic

import net.minecraft.core.Holder
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.biome.Biome

/**
 * The server's natural world spawns, matched against the Safari surface habitats and inverted into
 * species → biomes.
 *
 * Species without any matching spawn can still appear in a Safari when [includeWithoutNaturalSpawn] is
 * enabled. Their biomes are then derived from their types, since no spawn data says where they belong.
 */
object SafariHabitatIndex {

    /** Spawnable position types that count as water spawns. */
    private val WATER_POSITION_TYPES = setOf("submerged", "surface", "seafloor", "fishing")

    /** Safari biomes suggested by each elemental type, for species without natural spawns. */
    private val TYPE_HABITATS: Map<String, List<ResourceKey<Biome>>> = mapOf(
        "normal" to listOf(SafariBiomes.GRASSLAND, SafariBiomes.SAVANNA, SafariBiomes.FLOWER_MEADOW),
        "fire" to listOf(SafariBiomes.VOLCANIC, SafariBiomes.BADLANDS, SafariBiomes.DUNES),
        "water" to listOf(SafariBiomes.LAKE, SafariBiomes.RIVER, SafariBiomes.MARSH, SafariBiomes.SHORE),
        "grass" to listOf(SafariBiomes.WOODLAND, SafariBiomes.JUNGLE, SafariBiomes.FLOWER_MEADOW, SafariBiomes.GRASSLAND),
        "electric" to listOf(SafariBiomes.GRASSLAND, SafariBiomes.SAVANNA, SafariBiomes.ROCKY_HILLS),
        "ice" to listOf(SafariBiomes.GLACIER, SafariBiomes.SNOWFIELD),
        "fighting" to listOf(SafariBiomes.ROCKY_HILLS, SafariBiomes.PEAKS, SafariBiomes.BADLANDS),
        "poison" to listOf(SafariBiomes.MARSH, SafariBiomes.JUNGLE, SafariBiomes.DEEP_FOREST),
        "ground" to listOf(SafariBiomes.DUNES, SafariBiomes.BADLANDS, SafariBiomes.ROCKY_HILLS),
        "flying" to listOf(SafariBiomes.PEAKS, SafariBiomes.GRASSLAND, SafariBiomes.SAVANNA),
        "psychic" to listOf(SafariBiomes.FLOWER_MEADOW, SafariBiomes.DEEP_FOREST, SafariBiomes.MUSHROOM_GROVE),
        "bug" to listOf(SafariBiomes.WOODLAND, SafariBiomes.JUNGLE, SafariBiomes.DEEP_FOREST),
        "rock" to listOf(SafariBiomes.ROCKY_HILLS, SafariBiomes.PEAKS, SafariBiomes.BADLANDS),
        "ghost" to listOf(SafariBiomes.DEEP_FOREST, SafariBiomes.MARSH),
        "dragon" to listOf(SafariBiomes.PEAKS, SafariBiomes.LAKE, SafariBiomes.VOLCANIC),
        "dark" to listOf(SafariBiomes.DEEP_FOREST, SafariBiomes.BADLANDS),
        "steel" to listOf(SafariBiomes.PEAKS, SafariBiomes.ROCKY_HILLS),
        "fairy" to listOf(SafariBiomes.FLOWER_MEADOW, SafariBiomes.MUSHROOM_GROVE),
    )

    /**
     * Builds the species → biomes index.
     *
     * Spawn data tells where a species is found. By default species without any natural spawn are left out.
     * When [includeWithoutNaturalSpawn] is enabled they are included through their types. Their
     * [HabitatEntry] then carries no source spawn, since no spawn data says where they belong.
     */
    @JvmStatic
    fun build(server: MinecraftServer, includeWithoutNaturalSpawn: Boolean): Map<ResourceLocation, HabitatEntry> {
        val biomeRegistry = server.registryAccess().registryOrThrow(Registries.BIOME)
        // The surface habitats resolved once to holders; keys missing from the registry are dropped.
        val surfaceHabitats: List<Pair<ResourceKey<Biome>, Holder<Biome>>> = SafariBiomes.SURFACE_HABITATS
            .mapNotNull { key -> runCatching { key to biomeRegistry.getHolderOrThrow(key) }.getOrNull() }

        val builders = HashMap<ResourceLocation, EntryBuilder>()

        for (detail in CobblemonSpawnPools.WORLD_SPAWN_POOL.details) {
            if (detail !is PokemonSpawnDetail) continue
            val species = resolveSpecies(detail.pokemon.species) ?: continue
            if (!species.implemented) continue

            // A spawn is kept only when some condition fits a surface habitat and no anticondition
            // does. A detail with no conditions, or only conditions without biomes, is skipped and
            // adds no rarity.
            val habitats = surfaceHabitats.filter { (_, holder) -> accepts(detail, holder) }
            if (habitats.isEmpty()) continue

            // If reading the position type fails, the name is null. That is not in
            // WATER_POSITION_TYPES, so the spawn counts as land.
            val positionType = runCatching { detail.spawnablePositionType.name }.getOrNull()
            val inWater = positionType in WATER_POSITION_TYPES
            val windows = windowsOf(detail, surfaceHabitats, inWater)
            // Wild biomes leave out conditions that only apply to Poké Snack spawns.
            val wildBiomes = surfaceHabitats
                .filter { (_, holder) ->
                    detail.conditions.any { it.isPokeSnack != true && fitsBiome(it, holder) } &&
                        detail.anticonditions.none { fitsBiome(it, holder) }
                }
                .map { (key, _) -> key }
            // Several spawn details for one species merge into a single builder, keyed by the
            // species identifier rather than the raw spawn name.
            val builder = builders.getOrPut(species.resourceIdentifier) { EntryBuilder(species) }
            builder.add(detail, habitats.map { (key, _) -> key }, inWater, windows, wildBiomes)
        }

        // A TreeMap keeps the returned index ordered by identifier, whatever order the spawn pool
        // or the HashMap yields.
        val index = TreeMap<ResourceLocation, HabitatEntry>()
        for ((id, builder) in builders) index[id] = builder.build()

        if (includeWithoutNaturalSpawn) {
            for (species in PokemonSpecies.implemented) {
                // Species with a natural spawn keep their spawn-derived entry. Type-derived
                // entries only fill gaps.
                if (species.resourceIdentifier in index) continue
                fromTypes(species)?.let { index[species.resourceIdentifier] = it }
            }
        }

        // builders.size counts species with natural spawns only, so the difference from index.size
        // is the type-derived count.
        CobblemonSafari.LOGGER.info(
            "Safari habitat index: {} species ({} from natural spawns)",
            index.size, builders.size,
        )
        return index
    }

    // -------------------------------------------------------------------------------------------------
    // Condition matching
    // -------------------------------------------------------------------------------------------------

    /** A spawn applies when at least one of its conditions fits and none of its anticonditions does. */
    private fun accepts(detail: PokemonSpawnDetail, holder: Holder<Biome>): Boolean {
        val withinAny = detail.conditions.any { fitsBiome(it, holder) }
        val excluded = detail.anticonditions.any { fitsBiome(it, holder) }
        return withinAny && !excluded
    }

    /**
     * Turns each condition of a spawn into a time/light window, limited to the surface biomes it matches.
     * Conditions matching no surface biome yield no window.
     */
    private fun windowsOf(
        detail: PokemonSpawnDetail,
        surfaceHabitats: List<Pair<ResourceKey<Biome>, Holder<Biome>>>,
        inWater: Boolean
    ): List<SpawnWindow> = detail.conditions.mapNotNull { condition ->
        val biomes = surfaceHabitats
            .filter { (_, holder) -> fitsBiome(condition, holder) && detail.anticonditions.none { fitsBiome(it, holder) } }
            .map { (key, _) -> key }
            .toSet()
        // A condition whose biomes fit no surface habitat, after anticonditions, yields no window.
        if (biomes.isEmpty()) null
        else SpawnWindow.of(
            biomes, inWater,
            condition.timeRange?.ranges?.map { intArrayOf(it.first, it.last) } ?: emptyList(),
            condition.minLight, condition.maxLight,
            condition.minSkyLight, condition.maxSkyLight,
            condition.canSeeSky,
        )
    }

    /** Whether any of the condition's biome entries fits the given biome. */
    internal fun fitsBiome(condition: SpawningCondition<*>, holder: Holder<Biome>): Boolean =
        condition.biomes?.any { it.fits(holder) } == true

    /**
     * Resolves a species name from spawn data to a [Species].
     *
     * A bare name is looked up in Cobblemon's namespace; an already-qualified identifier is kept as-is.
     */
    internal fun resolveSpecies(raw: String?): Species? {
        if (raw.isNullOrBlank()) return null
        // A bare name gets the default namespace, e.g. "pikachu" becomes "cobblemon:pikachu". An
        // unparsable identifier gives null, and so does the species.
        val identifier = if (':' in raw) ResourceLocation.tryParse(raw)
        else ResourceLocation.tryParse("${DEFAULT_SPECIES_NAMESPACE}:$raw")
        return identifier?.let { PokemonSpecies.getByIdentifier(it) }
    }

    private const val DEFAULT_SPECIES_NAMESPACE = "cobblemon"

    /**
     * Derives biomes for a species met through no spawn data, from its types.
     *
     * Returns null when its types give no lead.
     */
    private fun fromTypes(species: Species): HabitatEntry? {
        val land = LinkedHashSet<ResourceKey<Biome>>()
        val water = LinkedHashSet<ResourceKey<Biome>>()
        for (type in species.types) {
            // The continue in the elvis moves on to the next type, so a type missing from
            // TYPE_HABITATS adds nothing.
            for (biome in TYPE_HABITATS[type.showdownId] ?: continue) {
                if (biome in SafariBiomes.WATER_HABITATS) water.add(biome) else land.add(biome)
            }
        }
        // When none of the types has an entry, the species is left out of the index.
        if (land.isEmpty() && water.isEmpty()) return null

        // Special species are ultra rare, all others rare.
        val rarity = if (SpeciesRules.isSpecial(species)) Rarity.ULTRA_RARE else Rarity.RARE
        // With no spawn source, the levels are zero and there are no windows or wild biomes.
        return HabitatEntry(species, land, water, rarity, null, 0, 0, false, emptyList(), emptySet())
    }

    /** Accumulates every biome a species can be met in, keeping the spawn with the lowest rarity ordinal as reference. */
    private class EntryBuilder(val species: Species) {
        /**
         * Insertion-ordered sets keep first-seen order and drop biomes repeated across details.
         * The windows list keeps duplicates.
         */
        private val land = LinkedHashSet<ResourceKey<Biome>>()
        private val water = LinkedHashSet<ResourceKey<Biome>>()
        private var rarity: Rarity? = null
        private var best: PokemonSpawnDetail? = null
        private val windows = mutableListOf<SpawnWindow>()
        private val wild = LinkedHashSet<ResourceKey<Biome>>()

        fun add(detail: PokemonSpawnDetail, biomes: List<ResourceKey<Biome>>, inWater: Boolean, detailWindows: List<SpawnWindow>, wildBiomes: List<ResourceKey<Biome>>) {
            // All biomes of one detail go to a single side, chosen by that detail's position type.
            // A species with both kinds of spawn ends up with land and water biomes.
            if (inWater) water.addAll(biomes) else land.addAll(biomes)
            wild.addAll(wildBiomes)
            windows.addAll(detailWindows)

            val candidate = Rarity.fromBucket(detail.bucket)
            // Strict less-than means that on equal rarity the first detail seen stays the
            // reference. Its level range and pokemon are then used by build().
            if (rarity == null || candidate.ordinal < rarity!!.ordinal) {
                rarity = candidate
                best = detail
            }
        }

        fun build(): HabitatEntry {
            val special = SpeciesRules.isSpecial(species)
            // Special species are always ultra rare.
            val overridden = if (special) Rarity.ULTRA_RARE else null
            val reference = best
            return HabitatEntry(
                species,
                land,
                water,
                overridden ?: rarity ?: Rarity.RARE,
                reference?.pokemon?.copy(),
                reference?.levelRange?.first ?: 0,
                reference?.levelRange?.last ?: 0,
                true,
                windows.toList(),
                wild
            )
        }
    }
}
