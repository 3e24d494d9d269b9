// Stand-in for the Pokémon mod's SpawningCondition: where and when a spawn may happen (biomes, time, light, sky, weather, Poké Snack).
package com.cobblemon.mod.common.api.spawning.condition

import com.cobblemon.mod.common.api.conditional.RegistryLikeCondition
import com.cobblemon.mod.common.api.spawning.TimeRange
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawner
import com.google.gson.JsonObject
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.biome.Biome

open class SpawningCondition<P : SpawnablePosition> {
    var biomes: MutableSet<RegistryLikeCondition<Biome>>? = null
    /**
     * Structures are read from the data but never tested in isSatisfiedBy in this stub, unlike the
     * mod's condition, which rejects positions outside the listed structures.
     */
    var structures: MutableList<ResourceLocation>? = null
    var timeRange: TimeRange? = null
    var minLight: Int? = null
    var maxLight: Int? = null
    var minSkyLight: Int? = null
    var maxSkyLight: Int? = null
    var canSeeSky: Boolean? = null
    var isRaining: Boolean? = null
    var isThundering: Boolean? = null
    var isPokeSnack: Boolean? = null

    /** Whether the position meets every field that is set. */
    open fun isSatisfiedBy(position: SpawnablePosition): Boolean {
        val world = position.world
        biomes?.let { set -> if (set.isNotEmpty() && set.none { it.fits(position.biomeHolder) }) return false }
        timeRange?.let { if ((world.dayTime % 24000L).toInt() !in it) return false }
        minLight?.let { if (position.light < it) return false }
        maxLight?.let { if (position.light > it) return false }
        minSkyLight?.let { if (position.skyLight < it) return false }
        maxSkyLight?.let { if (position.skyLight > it) return false }
        canSeeSky?.let { if (position.canSeeSky != it) return false }
        isRaining?.let { if (world.isRaining != it) return false }
        isThundering?.let { if (world.isThundering != it) return false }
        isPokeSnack?.let { if ((position.spawner is PokeSnackSpawner) != it) return false }
        return true
    }

    companion object {
        /** Reads a condition object of the spawn data. */
        @JvmStatic
        fun read(json: JsonObject): SpawningCondition<SpawnablePosition> = SpawningCondition<SpawnablePosition>().apply {
            biomes = json.getAsJsonArray("biomes")
                ?.mapTo(LinkedHashSet()) { RegistryLikeCondition.parse(Registries.BIOME, it.asString) }
            structures = json.getAsJsonArray("structures")?.mapTo(ArrayList()) { ResourceLocation.parse(it.asString.removePrefix("#")) }
            timeRange = json.get("timeRange")?.asString?.let { TimeRange.parse(it) }
            minLight = json.get("minLight")?.asInt
            maxLight = json.get("maxLight")?.asInt
            minSkyLight = json.get("minSkyLight")?.asInt
            maxSkyLight = json.get("maxSkyLight")?.asInt
            canSeeSky = json.get("canSeeSky")?.asBoolean
            isRaining = json.get("isRaining")?.asBoolean
            isThundering = json.get("isThundering")?.asBoolean
            isPokeSnack = json.get("isPokeSnack")?.asBoolean
        }
    }
}
