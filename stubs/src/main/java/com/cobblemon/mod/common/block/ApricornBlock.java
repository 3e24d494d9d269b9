// Stand-in for the Pokémon mod's ApricornBlock: an apricorn tree's fruit, picked by clicking.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ApricornBlock extends Block {
    public ApricornBlock(BlockBehaviour.Properties properties) { super(properties); }
}
