// Stand-in for the Pokémon mod's BugwortBlock: a bugwort crop.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BugwortBlock extends Block {
    public BugwortBlock(BlockBehaviour.Properties properties) { super(properties); }
}
