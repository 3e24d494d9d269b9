// Stand-in for the Pokémon mod's CobblemonBlocks: its blocks (a red apricorn), registered under cobblemon:<name>.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.block.ApricornBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class CobblemonBlocks {
    private CobblemonBlocks() {}

    /** Registers the blocks, after the items they drop (once; later calls do nothing). */
    public static void register() {
        ResourceLocation red = ResourceLocation.fromNamespaceAndPath("cobblemon", "red_apricorn");
        if (BuiltInRegistries.BLOCK.containsKey(red)) return;
        Registry.register(BuiltInRegistries.BLOCK, red,
                new ApricornBlock(BlockBehaviour.Properties.of().noCollission(), BuiltInRegistries.ITEM.get(red)));
    }
}
