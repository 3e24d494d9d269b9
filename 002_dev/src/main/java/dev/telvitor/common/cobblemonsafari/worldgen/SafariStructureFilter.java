package dev.telvitor.common.cobblemonsafari.worldgen;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.biome.SafariBiomeTags;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Removes structures from Safari worlds, keeping only the ones tagged {@link #ALLOWED_IN_SAFARI}.
 * A world counts as a Safari world when its biome source can yield a biome tagged
 * {@link SafariBiomeTags#IS_SAFARI}.
 */
public final class SafariStructureFilter {
    public static final TagKey<Structure> ALLOWED_IN_SAFARI =
            TagKey.create(Registries.STRUCTURE, CobblemonSafari.id("allowed_in_safari"));

    /** Cached Safari check per biome source; weak keys so discarded sources are dropped. */
    private static final Map<BiomeSource, Boolean> SAFARI_SOURCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SafariStructureFilter() {
    }

    /** True if the whole structure set should be dropped from the Safari Zone. */
    public static boolean refuses(StructureSet set, BiomeSource biomeSource) {
        if (!isSafari(biomeSource)) {
            return false;
        }
        // One allowed structure keeps the whole set; in a Safari world a set with no entries is
        // dropped.
        for (StructureSet.StructureSelectionEntry entry : set.structures()) {
            if (entry.structure().is(ALLOWED_IN_SAFARI)) {
                return false;
            }
        }
        return true;
    }

    /** True if this one structure should not be generated in the Safari Zone. */
    public static boolean refuses(Holder<Structure> structure, BiomeSource biomeSource) {
        // The tag test runs first, so an allowed structure never triggers the biome scan.
        return !structure.is(ALLOWED_IN_SAFARI) && isSafari(biomeSource);
    }

    /**
     * True when the biome source can yield any biome tagged IS_SAFARI; the answer is cached per
     * source.
     */
    public static boolean isSafari(BiomeSource biomeSource) {
        // Get and put are separate calls, so two threads can both miss and both compute. Both
        // store the same value, and the later put overwrites the earlier.
        Boolean known = SAFARI_SOURCES.get(biomeSource);
        if (known != null) {
            return known;
        }
        boolean safari = lookUp(biomeSource);
        SAFARI_SOURCES.put(biomeSource, safari);
        return safari;
    }

    private static boolean lookUp(BiomeSource biomeSource) {
        // Stops at the first Safari biome. A source with no possible biomes is not a Safari world.
        for (Holder<Biome> biome : biomeSource.possibleBiomes()) {
            if (biome.is(SafariBiomeTags.IS_SAFARI)) {
                return true;
            }
        }
        return false;
    }
}
