// Stand-in for the Pokémon mod's MintBlock: a mint crop.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MintBlock extends Block {
    public MintBlock(BlockBehaviour.Properties properties) { super(properties); }
}
