// Stand-in for the Pokémon mod's RevivalHerbBlock: a revival herb crop.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class RevivalHerbBlock extends Block {
    public RevivalHerbBlock(BlockBehaviour.Properties properties) { super(properties); }
}
