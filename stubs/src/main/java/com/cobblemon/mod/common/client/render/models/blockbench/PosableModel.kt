// Stand-in for the Pokémon mod's PosableModel: a Pokémon's posed model (no geometry here, so it draws nothing).
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.world.entity.Entity

class PosableModel {
    var context: RenderContext = RenderContext()
    var profileScale = 1F

    fun applyAnimations(entity: Entity?, state: FloatingState, limbSwing: Float, limbSwingAmount: Float, ageInTicks: Float,
                        headYaw: Float, headPitch: Float) {}

    fun withLayerContext(buffers: MultiBufferSource, state: FloatingState, layers: List<ModelLayer>, body: () -> Unit) = body()

    fun render(context: RenderContext, poseStack: PoseStack, buffer: VertexConsumer, packedLight: Int, packedOverlay: Int, color: Int) {}

    fun setDefault() {}
}

/** One extra texture layer of a model. */
class ModelLayer
