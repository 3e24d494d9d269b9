// Stand-in for Minecraft's DesertWellFeature: the game's well stands on sand; the stand-in's is a sandstone rim around water, sunk into any ground.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** The 3x3 blocks under the origin (the origin's corner): sandstone, water in the middle. */
public class DesertWellFeature extends Feature<NoneFeatureConfiguration> {
    public DesertWellFeature() { super(config -> NoneFeatureConfiguration.INSTANCE); }

    @Override public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                context.level().setBlock(context.origin().offset(x, -1, z), (x == 1 && z == 1 ? Blocks.WATER : Blocks.SANDSTONE).defaultBlockState(),
                        Block.UPDATE_CLIENTS);
            }
        }
        return true;
    }
}
