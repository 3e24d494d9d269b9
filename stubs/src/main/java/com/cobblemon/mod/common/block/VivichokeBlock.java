// Stand-in for the Pokémon mod's VivichokeBlock: a vivichoke crop.
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class VivichokeBlock extends Block {
    public VivichokeBlock(BlockBehaviour.Properties properties) { super(properties); }
}
