package dev.telvitor.common.cobblemonsafari.spawn

import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator
import com.cobblemon.mod.common.pokemon.Species

import dev.telvitor.common.cobblemonsafari.CobblemonSafari
import dev.telvitor.common.cobblemonsafari.biome.SafariBiomes

import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.TreeMap

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.biome.Biome

/**
 * Builds, from Cobblemon's world spawn pool, the [SpawnDetail]s each species can spawn from in the
 * Safari's surface habitats, for use by swarms.
 */
object SwarmSpawnData {

    /**
     * A species usable by swarms, with, per surface habitat, the details it can spawn from there.
     */
    class SpeciesDetails(
        @JvmField val species: Species,
        @JvmField val speciesId: String,
        /** The details the species can spawn from, per surface habitat, in pool order within each. */
        @JvmField val byHabitat: Map<ResourceKey<Biome>, List<PokemonSpawnDetail>>,
        /**
         * For Poké Snack-only details, their conditions with the snack requirement removed from copies
         * of the conditions having it. Keyed by detail identity.
         */
        @JvmField val snackFree: Map<SpawnDetail, List<SpawningCondition<*>>>,
    )

    /** A detail fitting a habitat, and whether it fits there without a Poké Snack. */
    private class Fit(val detail: PokemonSpawnDetail, val ordinary: Boolean)

    /** Copies already made, short-circuiting duplicates and memoizing failure. */
    private class Copies {
        val byDetail = IdentityHashMap<SpawnDetail, List<SpawningCondition<*>>?>()
        var failed = 0
    }

    /** The usable species with their per-habitat detail lists, sorted by identifier for a stable order. */
    @JvmStatic
    fun build(server: MinecraftServer): List<SpeciesDetails> {
        val registry = server.registryAccess().registryOrThrow(Registries.BIOME)
        // Habitat keys missing from the biome registry are dropped, and no detail is ever matched
        // against them.
        val habitats = SafariBiomes.SURFACE_HABITATS.mapNotNull { key ->
            runCatching { key to registry.getHolderOrThrow(key) }.getOrNull()
        }
        val areaTypes = SpawnablePositionCalculator.prioritizedAreaCalculators.mapTo(mutableSetOf()) { it.name }

        val bySpecies = TreeMap<ResourceLocation, Pair<Species, LinkedHashMap<ResourceKey<Biome>, MutableList<Fit>>>>()
        var skippedUnreachable = 0
        for (detail in CobblemonSpawnPools.WORLD_SPAWN_POOL.details) {
            if (detail !is PokemonSpawnDetail) continue
            val species = SafariHabitatIndex.resolveSpecies(detail.pokemon.species) ?: continue
            if (!species.implemented) continue
            val area = runCatching { detail.spawnablePositionType.name }.getOrNull() ?: continue
            if (detail.conditions.isEmpty()) continue
            // A swarm carries no structure, so only conditions not requiring one can place it.
            val placeable = detail.conditions.filter { it.structures.isNullOrEmpty() }
            // Details that cannot be placed at an area position are counted and skipped.
            if (area !in areaTypes || placeable.isEmpty()) {
                skippedUnreachable++
                continue
            }
            // The species is registered only once one of its details fits a habitat.
            val byHabitat by lazy {
                // Lazy, so a species with no detail fitting any habitat never enters the map. The
                // TreeMap keeps species sorted by identifier.
                bySpecies.getOrPut(species.resourceIdentifier) { species to linkedMapOf() }.second
            }
            for ((key, holder) in habitats) {
                // An anticondition matching the habitat's biome rules the detail out there.
                if (detail.anticonditions.any { SafariHabitatIndex.fitsBiome(it, holder) }) continue
                val fits = placeable.filter { SafariHabitatIndex.fitsBiome(it, holder) }
                if (fits.isNotEmpty())
                    // A fit is ordinary when at least one matching condition has no snack
                    // requirement. The same detail may be added under several habitats.
                    byHabitat.getOrPut(key) { mutableListOf() }.add(Fit(detail, fits.any { it.isPokeSnack != true }))
            }
        }

        val copies = Copies()
        var snackOnlyHabitats = 0
        val result = bySpecies.map { (id, entry) ->
            val (species, fitsByHabitat) = entry
            val byHabitat = linkedMapOf<ResourceKey<Biome>, List<PokemonSpawnDetail>>()
            val snackFree = IdentityHashMap<SpawnDetail, List<SpawningCondition<*>>>()
            // Walks SURFACE_HABITATS rather than the map, so each species' habitats follow that
            // list's order.
            for (key in SafariBiomes.SURFACE_HABITATS) {
                val fits = fitsByHabitat[key] ?: continue
                // Details usable without a snack take precedence, in pool order.
                val ordinary = fits.filter { it.ordinary }.map { it.detail }
                if (ordinary.isNotEmpty()) {
                    byHabitat[key] = ordinary
                    continue
                }
                // Only Poké Snack spawns fit here: keep those whose conditions can be copied without the snack.
                val fed = fits.mapNotNull { fit ->
                    copyWithoutSnack(fit.detail, copies)?.also { snackFree[fit.detail] = it }?.let { fit.detail }
                }
                if (fed.isNotEmpty()) {
                    byHabitat[key] = fed
                    // Counts species-habitat pairs, not distinct habitats.
                    snackOnlyHabitats++
                }
            }
            SpeciesDetails(species, id.toString(), byHabitat, Collections.unmodifiableMap(snackFree))
        }.filter { it.byHabitat.isNotEmpty() }
        CobblemonSafari.LOGGER.info(
            "Safari swarm data: {} species usable by swarms, {} habitats through Poké Snack-only spawns ({} details out of a player's reach skipped)",
            result.size, snackOnlyHabitats, skippedUnreachable,
        )
        if (copies.failed > 0) {
            CobblemonSafari.LOGGER.warn(
                "Safari swarm data: {} Poké Snack-only spawns could not be copied and cannot swarm",
                copies.failed,
            )
        }
        return result
    }

    /**
     * Whether [detail] fits [position]. When [snackFree] is given, it stands in for the detail's own
     * conditions: the pre-filter, any of those conditions, no anticondition, the composite condition
     * and the post-filter must all pass.
     */
    @JvmStatic
    fun satisfies(detail: SpawnDetail, position: SpawnablePosition, snackFree: List<SpawningCondition<*>>?) = if (snackFree == null) {
        detail.isSatisfiedBy(position)
    } else {
        // Mirrors isSatisfiedBy with snackFree in place of the conditions. An empty condition
        // list, an empty anticondition list or a null composite counts as passing.
        position.preFilter(detail) &&
            (snackFree.isEmpty() || snackFree.any { it.isSatisfiedBy(position) }) &&
            (detail.anticonditions.isEmpty() || detail.anticonditions.none { it.isSatisfiedBy(position) }) &&
            (detail.compositeCondition?.satisfiedBy(position) ?: true) &&
            position.postFilter(detail)
    }

    /**
     * The conditions of [detail], with the Poké Snack requirement removed from copies of the
     * conditions having it, or null when a copy cannot be made. Results, failures included, are
     * memoized in [copies].
     */
    private fun copyWithoutSnack(detail: PokemonSpawnDetail, copies: Copies): List<SpawningCondition<*>>? {
        // Checks key presence rather than the value, so a memoized null (a failed copy) is
        // returned as is instead of retried and counted again.
        if (detail in copies.byDetail) return copies.byDetail[detail]
        val result = runCatching {
            detail.conditions.map { condition ->
                if (condition.isPokeSnack != true) condition
                else shallowCopy(condition).also { it.isPokeSnack = null }
            }
        }
        result.exceptionOrNull()?.let {
            // Only the first failure is logged with its stack trace. Later ones are only counted
            // and reported in the summary after the build.
            if (copies.failed == 0) CobblemonSafari.LOGGER.warn(
                "Safari swarm data: cannot copy the conditions of a {} spawn", detail.pokemon.species, it,
            )
            copies.failed++
        }
        return result.getOrNull().also { copies.byDetail[detail] = it }
    }

    /** A new instance of [original]'s class with every instance field, up the class hierarchy, copied over. */
    private fun <C : SpawningCondition<*>> shallowCopy(original: C): C {
        val type = original.javaClass
        // Needs a no-argument constructor. Without one this throws, runCatching above catches it,
        // and the whole detail is recorded as failed.
        val copy = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        var current: Class<*>? = type
        while (current != null && current != Any::class.java) {
            for (field in current.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                // Copies references only, so lists and other objects held by fields are shared
                // with the original condition.
                field.set(copy, field[original])
            }
            current = current.superclass
        }
        @Suppress("UNCHECKED_CAST")
        return copy as C
    }
}
