// Stand-in for Minecraft's FireBlock: ordinary fire.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FireBlock extends BaseFireBlock {
    public FireBlock(BlockBehaviour.Properties properties) { super(properties); }
}
