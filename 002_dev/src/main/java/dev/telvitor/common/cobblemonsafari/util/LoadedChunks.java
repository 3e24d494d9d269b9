package dev.telvitor.common.cobblemonsafari.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/**
 * Whether chunks are loaded and ready, asked without ever loading or generating one. Every
 * coordinate here is a block coordinate.
 */
public final class LoadedChunks {

	private LoadedChunks() {
	}

	/** Is the chunk holding this block loaded and ready? */
	public static boolean isReady(final ServerLevel level, final BlockPos pos) {
		// Only x and z count: a chunk loads as a whole column.
		return LoadedChunks.isReady(level, pos.getX(), pos.getZ());
	}

	/** Is the chunk holding this block column loaded and ready? */
	public static boolean isReady(final ServerLevel level, final int x, final int z) {
		return LoadedChunks.chunkIfReady(level, x, z) != null;
	}

	/** Are all the chunks under this rectangle of block columns, edges included, loaded and ready? */
	public static boolean areaReady(final ServerLevel level, final int minX, final int minZ, final int maxX,
			final int maxZ) {
		// Block coordinates become chunk coordinates first, so each chunk is asked once however wide
		// the rectangle is.
		final int minChunkX = SectionPos.blockToSectionCoord(Math.min(minX, maxX));
		final int maxChunkX = SectionPos.blockToSectionCoord(Math.max(minX, maxX));
		final int minChunkZ = SectionPos.blockToSectionCoord(Math.min(minZ, maxZ));
		final int maxChunkZ = SectionPos.blockToSectionCoord(Math.max(minZ, maxZ));
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				// The first missing chunk answers for the whole area.
				if (level.getChunkSource().getChunkNow(chunkX, chunkZ) == null) {
					return false;
				}
			}
		}
		return true;
	}

	/** The chunk holding this block column when it is loaded and ready; {@code null} otherwise. */
	public static @Nullable LevelChunk chunkIfReady(final ServerLevel level, final int x, final int z) {
		// getChunkNow only returns a chunk that is already fully loaded; it never loads or
		// generates one, unlike getChunk.
		return level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(x),
				SectionPos.blockToSectionCoord(z));
	}
}
