// Stand-in for the Pokémon mod's MedicinalLeekBlock: a medicinal leek crop.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MedicinalLeekBlock extends Block {
    public MedicinalLeekBlock(BlockBehaviour.Properties properties) { super(properties); }
}
