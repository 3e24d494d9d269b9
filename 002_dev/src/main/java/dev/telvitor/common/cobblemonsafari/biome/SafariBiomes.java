/*
 * Declares resource keys naming the Safari biomes in the biome registry, all through one private
 * helper combining the registry with CobblemonSafari.id. Two fixed collections group them: an
 * ordered immutable list of the nineteen surface keys, and an immutable set of the two water keys,
 * which also appear in that list. The keys only name biomes; the biome definitions come from data
 * the game loads.
 */
package dev.telvitor.common.cobblemonsafari.biome;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Resource keys for the Safari habitat biomes. {@link #SURFACE_HABITATS} lists
 * the above-ground ones; the underground biomes (cavern/lush/deep) are not in it.
 */
public final class SafariBiomes {

    /**
     * Each path is the constant's name lowercased with no safari_ prefix, so this grassland biome
     * and the safari_grassland tag are distinct ids.
     */
    public static final ResourceKey<Biome> GRASSLAND = key("grassland");
    public static final ResourceKey<Biome> SAVANNA = key("savanna");
    public static final ResourceKey<Biome> DUNES = key("dunes");
    public static final ResourceKey<Biome> BADLANDS = key("badlands");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> MARSH = key("marsh");
    public static final ResourceKey<Biome> FLOWER_MEADOW = key("flower_meadow");
    public static final ResourceKey<Biome> WOODLAND = key("woodland");
    public static final ResourceKey<Biome> DEEP_FOREST = key("deep_forest");
    public static final ResourceKey<Biome> TAIGA = key("taiga");
    public static final ResourceKey<Biome> SNOWFIELD = key("snowfield");
    public static final ResourceKey<Biome> GLACIER = key("glacier");
    public static final ResourceKey<Biome> ROCKY_HILLS = key("rocky_hills");
    public static final ResourceKey<Biome> MUSHROOM_GROVE = key("mushroom_grove");
    public static final ResourceKey<Biome> PEAKS = key("peaks");
    public static final ResourceKey<Biome> VOLCANIC = key("volcanic");
    /**
     * LAKE and RIVER belong to both SURFACE_HABITATS and WATER_HABITATS.
     */
    public static final ResourceKey<Biome> LAKE = key("lake");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final ResourceKey<Biome> SHORE = key("shore");
    // Underground caverns.
    public static final ResourceKey<Biome> CAVERN = key("cavern");
    public static final ResourceKey<Biome> LUSH_GROTTO = key("lush_grotto");
    /**
     * Static fields initialise in textual order and List.of/Set.of throw on null elements, so
     * every key must stay declared above the collections; Set.of also throws on a duplicate.
     */
    public static final ResourceKey<Biome> DEEP_CAVERN = key("deep_cavern");

    /** The above-ground safari habitats. */
    public static final List<ResourceKey<Biome>> SURFACE_HABITATS = List.of(
            GRASSLAND, SAVANNA, DUNES, BADLANDS, JUNGLE, MARSH, FLOWER_MEADOW, WOODLAND,
            DEEP_FOREST, TAIGA, SNOWFIELD, GLACIER, ROCKY_HILLS, MUSHROOM_GROVE, PEAKS,
            VOLCANIC, LAKE, RIVER, SHORE);

    /** The water-surface habitats (lake/river). */
    public static final Set<ResourceKey<Biome>> WATER_HABITATS = Set.of(LAKE, RIVER);

    /**
     * Private so the class stays a holder of constants.
     */
    private SafariBiomes() {
    }

    /**
     * Unlike the tag helper, this yields a ResourceKey, which names one registry entry rather than
     * a group of entries.
     */
    private static ResourceKey<Biome> key(String path) {
        return ResourceKey.create(Registries.BIOME, CobblemonSafari.id(path));
    }
}
