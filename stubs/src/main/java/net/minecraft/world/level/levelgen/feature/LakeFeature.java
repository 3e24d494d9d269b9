// Stand-in for Minecraft's LakeFeature: the game's lake is a blob of fluid in a 16x8x16 box from its origin; the stand-in's is a 3x3 pool in its middle.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Fills the 3x3 blocks under the origin, in the middle of the 16x16 columns from the origin, with the fluid. */
public class LakeFeature extends Feature<LakeFeature.Configuration> {
    public LakeFeature() {
        // The fluid is a block state provider; the stand-in reads a simple_state_provider's state.
        super(config -> new Configuration(BuiltInRegistries.BLOCK
                .get(ResourceLocation.parse(config.getAsJsonObject("fluid").getAsJsonObject("state").get("Name").getAsString())).defaultBlockState()));
    }

    @Override public boolean place(FeaturePlaceContext<Configuration> context) {
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) context.level().setBlock(context.origin().offset(7 + x, -1, 7 + z), context.config().fluid(), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    public record Configuration(BlockState fluid) {}
}
