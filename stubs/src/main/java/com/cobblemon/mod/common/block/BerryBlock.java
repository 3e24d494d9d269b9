// Stand-in for the Pokémon mod's BerryBlock: a berry tree, its berries picked by clicking.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BerryBlock extends Block {
    public BerryBlock(BlockBehaviour.Properties properties) { super(properties); }
}
