/*
 * Declares biome tag keys, each built by one private helper that pairs the biome registry with an
 * id from CobblemonSafari.id. The keys only name tags: which biomes belong to each comes from the
 * tag data the game loads, and a tag with no entries matches no biome. The class holds only
 * constants and cannot be instantiated.
 */
package dev.telvitor.common.cobblemonsafari.biome;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Biome tags for the Safari dimensions. {@link #IS_SAFARI} marks every safari
 * habitat; each {@code safari_<category>} tag groups biomes by terrain/habitat
 * character.
 */
public final class SafariBiomeTags {

    /**
     * Broadest tag; unlike every other key here, its path has no safari_ prefix.
     */
    public static final TagKey<Biome> IS_SAFARI = tag("is_safari");

    /**
     * From here on, each path is the constant's name lowercased with a safari_ prefix, e.g.
     * DEEP_FOREST gives safari_deep_forest.
     */
    public static final TagKey<Biome> PLAINS = tag("safari_plains");
    public static final TagKey<Biome> SAVANNA = tag("safari_savanna");
    public static final TagKey<Biome> DESERT = tag("safari_desert");
    public static final TagKey<Biome> BADLANDS = tag("safari_badlands");

    public static final TagKey<Biome> JUNGLE = tag("safari_jungle");
    public static final TagKey<Biome> SWAMP = tag("safari_swamp");

    public static final TagKey<Biome> MEADOW = tag("safari_meadow");
    public static final TagKey<Biome> FOREST = tag("safari_forest");
    public static final TagKey<Biome> DEEP_FOREST = tag("safari_deep_forest");
    public static final TagKey<Biome> TAIGA = tag("safari_taiga");
    public static final TagKey<Biome> SNOW = tag("safari_snow");
    public static final TagKey<Biome> ICE = tag("safari_ice");
    public static final TagKey<Biome> ROCKY = tag("safari_rocky");
    public static final TagKey<Biome> MUSHROOM = tag("safari_mushroom");
    public static final TagKey<Biome> MOUNTAIN = tag("safari_mountain");
    public static final TagKey<Biome> VOLCANIC = tag("safari_volcanic");

    // Water.
    public static final TagKey<Biome> LAKE = tag("safari_lake");
    public static final TagKey<Biome> RIVER = tag("safari_river");
    public static final TagKey<Biome> BEACH = tag("safari_beach");

    // Caves.
    public static final TagKey<Biome> CAVE = tag("safari_cave");
    public static final TagKey<Biome> LUSH_CAVE = tag("safari_lush_cave");
    public static final TagKey<Biome> DEEP_CAVE = tag("safari_deep_cave");

    // Habitat-character groupings.
    public static final TagKey<Biome> GRASSLAND = tag("safari_grassland");
    /**
     * These grouping tags are separate keys from the category tags above; nothing in this code
     * links WOODED to FOREST or TAIGA, so any such relation can only come from tag data.
     */
    public static final TagKey<Biome> WOODED = tag("safari_wooded");
    public static final TagKey<Biome> WATER = tag("safari_water");
    public static final TagKey<Biome> WETLAND = tag("safari_wetland");
    public static final TagKey<Biome> ARID = tag("safari_arid");
    public static final TagKey<Biome> FROZEN = tag("safari_frozen");
    public static final TagKey<Biome> HIGHLAND = tag("safari_highland");

    /**
     * Private so the class stays a holder of constants.
     */
    private SafariBiomeTags() {
    }

    /**
     * Keys made from equal paths compare equal, so a key here matches the same tag id created
     * anywhere else.
     */
    private static TagKey<Biome> tag(String path) {
        return TagKey.create(Registries.BIOME, CobblemonSafari.id(path));
    }
}
