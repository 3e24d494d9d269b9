package dev.telvitor.common.cobblemonsafari.util;

import dev.telvitor.common.cobblemonsafari.biome.SafariBiomeTags;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Cave classification in the Safari dimension. */
public final class SafariCaves {

	private SafariCaves() {
	}

	/**
	 * In a cave when the eyes are in a Safari cave biome and cannot see the sky; outside the
	 * Safari dimension never.
	 */
	public static boolean isInCave(final Entity entity) {
		final Level level = entity.level();
		if (!SafariDimensions.isSafari(level)) {
			return false;
		}
		// The biome and sky are checked at the eyes, not the feet.
		final BlockPos eyes = BlockPos.containing(entity.getEyePosition());
		// Both must hold, so a cave biome open to the sky does not count.
		return level.getBiome(eyes).is(SafariBiomeTags.CAVE) && !level.canSeeSky(eyes);
	}
}
