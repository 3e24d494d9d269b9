package dev.telvitor.common.cobblemonsafari.spawn

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.spawning.SpawnCause
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail
import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator
import com.cobblemon.mod.common.api.spawning.selection.SpawnSelectionData
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner
import com.cobblemon.mod.common.api.spawning.spawner.SpawningZoneInput
import kotlin.jvm.JvmStatic
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.util.RandomSource
import net.minecraft.world.level.biome.Biome

/**
 * The swarm pass: goes through the spawner's prioritized area calculators to enumerate
 * viable positions around the player, keeps the details that pass [SwarmSpawnData.satisfies]
 * in the wanted biome, then picks one detail and position by weight and spawns it.
 */
object SwarmSpawnPass {

    /** Size of the zone scanned around the player. */
    private const val ZONE_WIDTH = 8
    /**
     * The zone is 8 × 16 × 8 blocks around center; with center.y at 64 it spans y 56 to 71.
     */
    private const val ZONE_HEIGHT = 16

    /**
     * Tries a single swarm spawn in the zone around [center].
     * [snackFree] gives, per detail, the conditions passed to [SwarmSpawnData.satisfies].
     * @return `true` on success, `false` if nothing is possible (no usable zone, no candidate
     * in the zone or spawn failure).
     */
    @JvmStatic
    fun trySpawn(
        level: ServerLevel,
        player: ServerPlayer,
        spawner: PlayerSpawner,
        center: BlockPos,
        details: List<SpawnDetail>,
        snackFree: Map<SpawnDetail, List<SpawningCondition<*>>>,
        biome: ResourceKey<Biome>,
        random: RandomSource
    ): Boolean {
        val cause = SpawnCause(spawner, player)
        val spawningZoneInput = SpawningZoneInput(
            cause, level,
            center.x - ZONE_WIDTH / 2, center.y - ZONE_HEIGHT / 2, center.z - ZONE_WIDTH / 2,
            ZONE_WIDTH, ZONE_HEIGHT, ZONE_WIDTH
        )
        // No constrained area means the spawner allows nothing here.
        val baseArea = spawner.constrainArea(spawningZoneInput) ?: return false
        val zone = Cobblemon.spawningZoneGenerator.generate(spawner, baseArea)

        // Resolve the candidate positions with the prioritized area calculators.
        val positions = Cobblemon.areaSpawnablePositionResolver.resolve(
            spawner,
            SpawnablePositionCalculator.prioritizedAreaCalculators,
            zone
        )
        // options and weights are parallel lists: index i of one matches index i of the other.
        val options = ArrayList<Pair<SpawnDetail, AreaSpawnablePosition>>()
        val weights = ArrayList<Float>()
        var totalWeight = 0F
        for (position in positions) {
            if (!position.biomeHolder.`is`(biome)) continue
            for (detail in details) {
                // A detail missing from snackFree passes null conditions.
                if (!SwarmSpawnData.satisfies(detail, position, snackFree[detail])) continue
                val weight = position.getWeight(detail)
                // Non-positive weights are skipped so they can never be chosen and the total stays
                // positive.
                if (weight <= 0F) continue
                options.add(detail to position)
                weights.add(weight)
                totalWeight += weight
            }
        }
        if (options.isEmpty()) return false

        // Weighted choice among the eligible selections.
        var roll = random.nextFloat() * totalWeight
        // This default covers float rounding leaving roll at or above zero after every
        // subtraction.
        var chosen = options.last()
        for (i in options.indices) {
            roll -= weights[i]
            if (roll < 0F) {
                chosen = options[i]
                break
            }
        }
        val (detail, position) = chosen
        val action = detail.choose(position, detail.bucket, SpawnSelectionData.EMPTY)
        // A null result from complete() counts as a failed spawn.
        return action.complete() != null
    }
}
