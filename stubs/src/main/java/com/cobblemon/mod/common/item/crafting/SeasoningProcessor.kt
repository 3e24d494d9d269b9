// Stand-in for the Pokémon mod's SeasoningProcessor: puts what a dish's seasonings give onto the dish stack (here: the seasonings' item ids under the processor's name in the stack's custom data).
package com.cobblemon.mod.common.item.crafting

import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

interface SeasoningProcessor {
    val type: String

    fun apply(result: ItemStack, seasoning: List<ItemStack>)

    private class Recording(override val type: String) : SeasoningProcessor {
        override fun apply(result: ItemStack, seasoning: List<ItemStack>) {
            CustomData.update(DataComponents.CUSTOM_DATA, result) { tag ->
                val list = ListTag()
                seasoning.filterNot { it.isEmpty }.forEach { list.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(it.item).toString())) }
                tag.put("cobblemon:$type", list)
            }
        }
    }

    companion object {
        val processors: MutableMap<String, SeasoningProcessor> =
            listOf("food_colour", "ingredient", "spawn_bait").associateWithTo(LinkedHashMap()) { Recording(it) }
    }
}
