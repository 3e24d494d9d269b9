// Stand-in for Minecraft's LiquidBlock: the block standing for a fluid source (water, lava).
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Supplier<Fluid> fluid;

    public LiquidBlock(Supplier<Fluid> fluid, BlockBehaviour.Properties properties) {
        super(properties.noCollission());
        this.fluid = fluid;
    }

    /**
     * Always a source here; Minecraft's follows the block's fluid level.
     */
    @Override protected FluidState getFluidState(BlockState state) { return fluid.get().defaultFluidState(); }
}
