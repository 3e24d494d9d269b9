// Stand-in for Minecraft's FossilFeature: the game buries a fossil template; the stand-in buries three bone blocks (its settings are not read).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** A row of three bone blocks, eight blocks under the origin. */
public class FossilFeature extends Feature<NoneFeatureConfiguration> {
    public FossilFeature() { super(config -> NoneFeatureConfiguration.INSTANCE); }

    @Override public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        for (int x = 0; x < 3; x++) context.level().setBlock(context.origin().offset(x, -8, 0), Blocks.BONE_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }
}
