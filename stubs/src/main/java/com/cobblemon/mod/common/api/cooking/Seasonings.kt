// Stand-in for the Pokémon mod's Seasonings: the items that season dishes, read from data/*/seasonings/*.json ({"ingredient": "<item id>"}).
package com.cobblemon.mod.common.api.cooking

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import standin.cobblemon.DataFiles
import java.nio.file.Path

object Seasonings {
    /** One seasoning: the item it is made from. */
    data class Seasoning(val ingredient: ResourceLocation)

    private var byIngredient: Map<ResourceLocation, Seasoning>? = null

    /** The seasoning the stack's item is, or null. */
    fun getFromItemStack(stack: ItemStack): Seasoning? {
        if (stack.isEmpty) return null
        return seasonings()[BuiltInRegistries.ITEM.getKey(stack.item)]
    }

    /** Reads the seasonings again, from the classpath and the given datapack folders. */
    fun reload(datapackRoots: List<Path>) {
        byIngredient = DataFiles.load("seasonings", datapackRoots).values.associate { json ->
            val ingredient = ResourceLocation.parse(json.asJsonObject.get("ingredient").asString)
            ingredient to Seasoning(ingredient)
        }
    }

    private fun seasonings(): Map<ResourceLocation, Seasoning> {
        if (byIngredient == null) reload(emptyList())
        return byIngredient!!
    }
}
