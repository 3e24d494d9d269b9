// Stand-in for the Pokémon mod's AreaSpawnablePositionCalculator: a type of position found by looking at a block and its neighbours.
package com.cobblemon.mod.common.api.spawning.position.calculators;

import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition;
import com.cobblemon.mod.common.api.spawning.spawner.SpawningZone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;

public final class AreaSpawnablePositionCalculator implements SpawnablePositionCalculator<SpawningZone, AreaSpawnablePosition> {
    private interface Fit {
        boolean test(BlockState below, BlockState at, BlockState above);
    }

    /** On solid ground, with room to stand. */
    public static final AreaSpawnablePositionCalculator GROUNDED = new AreaSpawnablePositionCalculator("grounded",
            (below, at, above) -> below.blocksMotion() && open(at) && open(above));
    /** In water, on the floor. */
    public static final AreaSpawnablePositionCalculator SEAFLOOR = new AreaSpawnablePositionCalculator("seafloor",
            (below, at, above) -> below.blocksMotion() && water(at));
    /** In lava, on the floor. */
    public static final AreaSpawnablePositionCalculator LAVAFLOOR = new AreaSpawnablePositionCalculator("lavafloor",
            (below, at, above) -> below.blocksMotion() && at.getFluidState().is(FluidTags.LAVA));
    /** Under water, water above too. */
    public static final AreaSpawnablePositionCalculator SUBMERGED = new AreaSpawnablePositionCalculator("submerged",
            (below, at, above) -> water(below) && water(at) && water(above));
    /** On the water's surface: water here, air above. */
    public static final AreaSpawnablePositionCalculator SURFACE = new AreaSpawnablePositionCalculator("surface",
            (below, at, above) -> water(at) && above.isAir());

    private final String name;
    private final Fit fit;

    private AreaSpawnablePositionCalculator(String name, Fit fit) {
        this.name = name;
        this.fit = fit;
    }

    @Override public String getName() { return name; }

    /** Whether the block is a position of this type. */
    public boolean fits(ServerLevel world, BlockPos pos) {
        return fit.test(world.getBlockState(pos.below()), world.getBlockState(pos), world.getBlockState(pos.above()));
    }

    private static boolean open(BlockState state) { return !state.blocksMotion() && state.getFluidState().isEmpty(); }

    private static boolean water(BlockState state) { return state.getFluidState().is(FluidTags.WATER); }
}
