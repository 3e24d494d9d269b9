// Stand-in for the Pokémon mod's RootBlock: a root hanging from a cave ceiling.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class RootBlock extends Block {
    public RootBlock(BlockBehaviour.Properties properties) { super(properties); }
}
