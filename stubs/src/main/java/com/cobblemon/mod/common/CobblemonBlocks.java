// Stand-in for the Pokémon mod's CobblemonBlocks: its blocks (a red apricorn, an Oran Berry tree, a big root; plain PC, healing machine, campfires and disc shelf with their block items), registered under cobblemon:<name>.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.block.ApricornBlock;
import com.cobblemon.mod.common.block.BerryBlock;
import com.cobblemon.mod.common.block.RootBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class CobblemonBlocks {
    private CobblemonBlocks() {}

    /** Registers the blocks, after the items they drop (once; later calls do nothing). */
    public static void register() {
        ResourceLocation red = ResourceLocation.fromNamespaceAndPath("cobblemon", "red_apricorn");
        if (BuiltInRegistries.BLOCK.containsKey(red)) return;
        Registry.register(BuiltInRegistries.BLOCK, red,
                new ApricornBlock(BlockBehaviour.Properties.of().noCollission(), BuiltInRegistries.ITEM.get(red)));
        ResourceLocation oran = ResourceLocation.fromNamespaceAndPath("cobblemon", "oran_berry");
        Registry.register(BuiltInRegistries.BLOCK, oran,
                new BerryBlock(BlockBehaviour.Properties.of().noCollission(), BuiltInRegistries.ITEM.get(oran)));
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("cobblemon", "big_root"),
                new RootBlock(BlockBehaviour.Properties.of().noCollission()));
        for (String plain : new String[] {"pc", "healing_machine", "campfire", "soul_campfire", "disc_shelf"}) {
            Block block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("cobblemon", plain), new Block(BlockBehaviour.Properties.of()));
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("cobblemon", plain), new BlockItem(block, new Item.Properties()));
        }
    }
}
