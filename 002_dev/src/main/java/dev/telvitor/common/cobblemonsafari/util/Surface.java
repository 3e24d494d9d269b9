package dev.telvitor.common.cobblemonsafari.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/** The surface position above a column, either loading the chunk or only where it is ready. */
public final class Surface {

	private Surface() {
	}

	/** Loads or generates the chunk if needed. */
	public static BlockPos forced(final ServerLevel level, final int x, final int z) {
		// getChunk blocks until the chunk is loaded, generating it if needed.
		return Surface.surfaceOf(level.getChunk(SectionPos.blockToSectionCoord(x),
				SectionPos.blockToSectionCoord(z)), x, z);
	}

	/** The surface where the chunk is loaded and ready; {@code null} otherwise. */
	public static @Nullable BlockPos loaded(final ServerLevel level, final int x, final int z) {
		// No load is triggered; chunks that are not ready give null.
		final LevelChunk chunk = LoadedChunks.chunkIfReady(level, x, z);
		return chunk == null ? null : Surface.surfaceOf(chunk, x, z);
	}

	/** The block above the highest motion-blocking block, leaves ignored. */
	private static BlockPos surfaceOf(final LevelChunk chunk, final int x, final int z) {
		// x & 15 is the chunk-local column, also for negative x: -1 gives 15. The +1 gives the
		// first block above the top one.
		final int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1;
		return new BlockPos(x, y, z);
	}
}
