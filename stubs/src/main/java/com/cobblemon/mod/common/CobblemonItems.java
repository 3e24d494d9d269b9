// Stand-in for the Pokémon mod's CobblemonItems: its items (candies, balls, Poké Snack and Cake, ability capsule, apricorns, berries, evolution stones, fossils, cooking ingredients), registered under cobblemon:<name>.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.item.CandyItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class CobblemonItems {
    public static final CandyItem RARE_CANDY = new CandyItem(-1);
    public static final CandyItem EXPERIENCE_CANDY_XS = new CandyItem(100);
    public static final CandyItem EXPERIENCE_CANDY_S = new CandyItem(800);
    public static final CandyItem EXPERIENCE_CANDY_M = new CandyItem(3000);
    public static final CandyItem EXPERIENCE_CANDY_L = new CandyItem(10000);
    public static final CandyItem EXPERIENCE_CANDY_XL = new CandyItem(30000);

    /** The berries, by the first part of their name (all are seasonings, data/cobblemon/seasonings). */
    private static final String[] BERRIES = {"aspear", "charti", "cheri", "chesto", "chilan", "coba", "colbur", "enigma", "haban", "kasib", "lum", "occa", "oran", "passho", "payapa", "pecha", "persim", "rawst", "razz", "rindo", "shuca", "starf", "tanga", "wacan"};

    private CobblemonItems() {}

    /** Registers the items in the item registry, as the mod does when it starts (once; later calls do nothing). */
    public static void register() {
        if (BuiltInRegistries.ITEM.containsKey(id("rare_candy"))) return;
        Map<String, Item> items = new LinkedHashMap<>();
        items.put("rare_candy", RARE_CANDY);
        items.put("exp_candy_xs", EXPERIENCE_CANDY_XS);
        items.put("exp_candy_s", EXPERIENCE_CANDY_S);
        items.put("exp_candy_m", EXPERIENCE_CANDY_M);
        items.put("exp_candy_l", EXPERIENCE_CANDY_L);
        items.put("exp_candy_xl", EXPERIENCE_CANDY_XL);
        for (String ball : new String[] {"poke_ball", "great_ball", "ultra_ball", "master_ball", "safari_ball"}) {
            items.put(ball, PokeBalls.getPokeBall(id(ball)).item());
        }
        for (String plain : new String[] {"poke_snack", "poke_cake", "ability_capsule", "red_apricorn"}) items.put(plain, new Item(new Item.Properties()));
        for (String berry : BERRIES) items.put(berry + "_berry", new Item(new Item.Properties()));
        for (String plain : new String[] {"blue_apricorn", "yellow_apricorn", "fire_stone", "water_stone", "thunder_stone", "helix_fossil", "dome_fossil", "hearty_grains", "vivichoke", "medicinal_leek", "tasty_tail", "galarica_nuts", "pep_up_flower", "energy_root", "big_root", "revival_herb", "moomoo_milk"}) items.put(plain, new Item(new Item.Properties()));
        items.forEach((name, item) -> Registry.register(BuiltInRegistries.ITEM, id(name), item));
    }

    private static ResourceLocation id(String name) { return ResourceLocation.fromNamespaceAndPath("cobblemon", name); }
}
