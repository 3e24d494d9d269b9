// Stand-in for the Pokémon mod's FloatingState: the pose and animation state of a model shown outside the world.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.entity.PoseType

class FloatingState {
    var currentAspects: Set<String> = emptySet()
    var currentModel: PosableModel? = null
    var currentPose: PoseType? = null
    /** The animation clock, in ticks. */
    var animationSeconds = 0F
        private set

    fun setPoseToFirstSuitable(poseType: PoseType) { currentPose = poseType }

    fun updatePartialTicks(partialTicks: Float) { animationSeconds += partialTicks / 20F }
}
