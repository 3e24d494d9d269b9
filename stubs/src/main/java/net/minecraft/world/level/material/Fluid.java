// Stand-in for Minecraft's Fluid: a kind of fluid and the block its source stands as.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final Supplier<BlockState> block;
    private final FluidState defaultState;

    public Fluid(Supplier<BlockState> block) {
        this.block = block;
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() { return defaultState; }

    /** Ticks between flow updates: water 5, lava 30. */
    public int getTickDelay(LevelReader level) { return this == Fluids.LAVA ? 30 : 5; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag); }

    BlockState legacyBlock() { return block.get(); }

    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
