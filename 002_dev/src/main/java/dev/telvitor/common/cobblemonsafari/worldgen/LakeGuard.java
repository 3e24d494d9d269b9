package dev.telvitor.common.cobblemonsafari.worldgen;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Keeps lakes out of the chunks of structures tagged {@link #KEEPS_LAKES_AWAY}.
 */
public final class LakeGuard {

    /**
     * Structures that lakes must not be placed on.
     */
    public static final TagKey<Structure> KEEPS_LAKES_AWAY = TagKey.create(Registries.STRUCTURE, CobblemonSafari.id("keeps_lakes_away"));

    /**
     * A lake is checked over its origin through origin + 15 on each axis, in the positive
     * direction only. Example: x 10 covers chunks 0 and 1, while x 0 covers chunk 0 alone.
     */
    private static final int LAKE_SPAN = 15;

    private LakeGuard() {
    }

    /**
     * Whether any chunk a lake starting at the given origin could span holds a reference to a tagged structure.
     */
    public static boolean refuses(final WorldGenLevel level, final BlockPos center) {
        Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        int minChunkX = SectionPos.blockToSectionCoord(center.getX());
        int minChunkZ = SectionPos.blockToSectionCoord(center.getZ());
        int maxChunkX = SectionPos.blockToSectionCoord(center.getX() + LAKE_SPAN);
        int maxChunkZ = SectionPos.blockToSectionCoord(center.getZ() + LAKE_SPAN);
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // References also cover structures that start in another chunk but reach into this
                // one.
                for (Map.Entry<Structure, ?> entry : level.getChunk(cx, cz).getAllReferences().entrySet()) {
                    // The structure is wrapped as a holder so its tag membership can be tested.
                    if (structures.wrapAsHolder(entry.getKey()).is(KEEPS_LAKES_AWAY)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
