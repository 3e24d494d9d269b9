// Stand-in for the Pokémon mod's model repository: a species' model, texture and layers (no model files here: a bare model and the species' texture id).
package com.cobblemon.mod.common.client.render.models.blockbench.repository

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.ModelLayer
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import net.minecraft.resources.ResourceLocation

object VaryingModelRepository {
    @JvmStatic
    fun getPoser(species: ResourceLocation, state: FloatingState): PosableModel = PosableModel()

    @JvmStatic
    fun getTexture(species: ResourceLocation, state: FloatingState): ResourceLocation =
        ResourceLocation.fromNamespaceAndPath(species.namespace, "textures/pokemon/${species.path}.png")

    @JvmStatic
    fun getLayers(species: ResourceLocation, state: FloatingState): List<ModelLayer> = emptyList()
}
