// Stand-in for the Pokémon mod's SpawnDetail: one entry of a spawn pool (bucket, weight, position type, conditions).
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.spawning.condition.CompositeSpawningCondition
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator
import com.cobblemon.mod.common.api.spawning.selection.SpawnSelectionData

abstract class SpawnDetail {
    var id: String = ""
    /** The rarity bucket: "common", "uncommon", "rare" or "ultra-rare". */
    var bucket: String = "common"
    var weight: Float = 1F
    lateinit var spawnablePositionType: SpawnablePositionCalculator<*, *>
    var conditions: MutableList<SpawningCondition<*>> = mutableListOf()
    var anticonditions: MutableList<SpawningCondition<*>> = mutableListOf()
    var compositeCondition: CompositeSpawningCondition? = null

    /** The position fits the type, passes the influences, one condition (if any) and no anticondition. */
    open fun isSatisfiedBy(position: SpawnablePosition): Boolean =
        position.preFilter(this) &&
            (conditions.isEmpty() || conditions.any { it.isSatisfiedBy(position) }) &&
            anticonditions.none { it.isSatisfiedBy(position) } &&
            (compositeCondition?.satisfiedBy(position) ?: true) &&
            position.postFilter(this)

    /** What spawning this detail at the position does. */
    abstract fun choose(position: SpawnablePosition, bucket: String, selectionData: SpawnSelectionData): SpawnAction<*>
}
