// Stand-in for the Pokémon mod's BerryHarvestEvent: a player harvested a berry tree.
package com.cobblemon.mod.common.api.events.berry;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public record BerryHarvestEvent(ServerPlayer getPlayer, List<ItemStack> getDrops) {
}
