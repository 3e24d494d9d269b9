// Stand-in for the Pokémon mod's HeartyGrainsBlock: a hearty grains crop.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class HeartyGrainsBlock extends Block {
    public HeartyGrainsBlock(BlockBehaviour.Properties properties) { super(properties); }
}
