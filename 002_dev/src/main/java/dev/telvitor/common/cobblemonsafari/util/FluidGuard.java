package dev.telvitor.common.cobblemonsafari.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Helpers for blocks next to fluids. */
public final class FluidGuard {

	private FluidGuard() {
	}

	/** Is any neighbouring block a fluid? */
	public static boolean touchesFluid(final LevelReader level, final BlockPos pos) {
		// With no structure, every neighbouring fluid counts.
		return FluidGuard.touchesFluid(level, pos, p -> false);
	}

	/** Is any neighbouring block outside the given structure a fluid? */
	public static boolean touchesFluid(final LevelReader level, final BlockPos pos, final Inside insideStructure) {
		final BlockPos.MutableBlockPos side = new BlockPos.MutableBlockPos();
		// All six faces, including up and down.
		for (final Direction direction : Direction.values()) {
			side.setWithOffset(pos, direction);
			// Fluid inside the same structure is ignored.
			if (!level.getFluidState(side).isEmpty() && !insideStructure.contains(side)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the block, leaving its own fluid behind if it held one, and schedules fluid ticks
	 * there and for every neighbouring fluid.
	 */
	public static void remove(final ServerLevel level, final BlockPos pos, final int flags) {
		final FluidState held = level.getBlockState(pos).getFluidState();
		// A block holding fluid is replaced by that fluid's block instead of air.
		final BlockState left = held.isEmpty() ? Blocks.AIR.defaultBlockState() : held.createLegacyBlock();
		level.setBlock(pos, left, flags);
		if (!held.isEmpty()) {
			// Schedules the fluid left behind so it starts flowing right away.
			level.scheduleTick(pos, held.getType(), held.getType().getTickDelay(level));
		}
		final BlockPos.MutableBlockPos side = new BlockPos.MutableBlockPos();
		for (final Direction direction : Direction.values()) {
			side.setWithOffset(pos, direction);
			final FluidState fluid = level.getFluidState(side);
			if (!fluid.isEmpty()) {
				// The mutable cursor is reused for each side, so an immutable copy is passed.
				level.scheduleTick(side.immutable(), fluid.getType(), fluid.getType().getTickDelay(level));
			}
		}
	}

	/** Whether a position belongs to the same structure. */
	@FunctionalInterface
	public interface Inside {
		boolean contains(BlockPos pos);
	}
}
