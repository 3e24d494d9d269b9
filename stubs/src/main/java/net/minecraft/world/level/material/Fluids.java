// Stand-in for Minecraft's Fluids: empty, water and lava, with the water and lava tags bound.
package net.minecraft.world.level.material;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;

/**
 * Minecraft also registers flowing water and flowing lava; this stub has only these three.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(Blocks.AIR::defaultBlockState));
    public static final Fluid WATER = register("water", new Fluid(Blocks.WATER::defaultBlockState));
    public static final Fluid LAVA = register("lava", new Fluid(Blocks.LAVA::defaultBlockState));

    static {
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(ResourceLocation.withDefaultNamespace("water")));
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, List.of(ResourceLocation.withDefaultNamespace("lava")));
    }

    private Fluids() {}

    private static Fluid register(String id, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }
}
