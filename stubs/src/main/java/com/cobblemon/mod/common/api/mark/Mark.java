// Stand-in for the Pokémon mod's Mark: a mark a Pokémon can carry.
package com.cobblemon.mod.common.api.mark;

import net.minecraft.resources.ResourceLocation;

public record Mark(ResourceLocation getIdentifier) {
}
