// Stand-in for the Pokémon mod's GUI helpers: a Pokémon's model drawn in a GUI (no models here, so it draws nothing).
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.resources.ResourceLocation
import org.joml.Quaternionf

fun drawProfilePokemon(
    species: ResourceLocation,
    matrixStack: PoseStack,
    rotation: Quaternionf,
    poseType: PoseType? = PoseType.PROFILE,
    state: FloatingState,
    partialTicks: Float,
    scale: Float = 20F,
    light: Int? = null,
    applyProfileTransform: Boolean = true,
    applyBaseScale: Boolean = false,
    r: Float = 1F,
    g: Float = 1F,
    b: Float = 1F,
    a: Float = 1F,
    headYaw: Float = 0F,
    headPitch: Float = 0F
) {
    state.setPoseToFirstSuitable(poseType ?: PoseType.PROFILE)
    state.updatePartialTicks(partialTicks)
}
