// Stand-in for the Pokémon mod's NutBushBlock: a Galarica nut bush, picked by clicking.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class NutBushBlock extends Block {
    public NutBushBlock(BlockBehaviour.Properties properties) { super(properties); }
}
