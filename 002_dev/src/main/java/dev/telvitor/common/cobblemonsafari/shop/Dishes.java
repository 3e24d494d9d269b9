/*
 * Turns a configured snack (base id, seasoning ids and optional processor names) into an
 * ItemStack. It resolves each id against the item registry, then runs each named Cobblemon
 * seasoning processor over the base stack with the seasoning stacks. isDish recognises only the
 * bases listed in the processor map, and isSeasoning asks Cobblemon's seasoning registry. Config
 * problems are logged through report, which remembers what it has already logged so that each
 * problem warns once.
 */
package dev.telvitor.common.cobblemonsafari.shop;

import com.cobblemon.mod.common.api.cooking.Seasonings;
import com.cobblemon.mod.common.item.crafting.SeasoningProcessor;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariShopConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Builds Cobblemon dishes (poke cakes, poke snacks) from config. */
public final class Dishes {

    /** Dish bases mapped to the processors that build them. */
    private static final Map<String, List<String>> RECIPE_PROCESSORS = Map.of(
            "cobblemon:poke_snack", List.of("food_colour", "ingredient", "spawn_bait"),
            "cobblemon:poke_cake", List.of("food_colour", "ingredient"));

    /**
     * Used when the config names no processors and the base is not one of the mapped dishes.
     */
    private static final List<String> DEFAULT_PROCESSORS = List.of("food_colour", "ingredient");

    /**
     * Holds value plus problem text for every warning already logged. Nothing in this class clears
     * it, so a given mistake warns only once per process.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    private Dishes() {
    }

    /** Whether the stack's item is a Cobblemon dish base. */
    public static boolean isDish(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The lookup compares the registry key's string form, for example "cobblemon:poke_cake",
        // against the map keys.
        return RECIPE_PROCESSORS.containsKey(id.toString());
    }

    /** Builds the dish ItemStack; empty when the base or a seasoning is not an item. */
    public static ItemStack build(SafariShopConfig.Snack snack, int count) {
        ResourceLocation baseId = ResourceLocation.tryParse(snack.base);
        // tryParse yields null for malformed text, and containsKey rejects well-formed ids that no
        // item uses. Either case fails the whole build with an empty stack.
        if (baseId == null || !BuiltInRegistries.ITEM.containsKey(baseId)) {
            report(snack.base, "is not an item");
            return ItemStack.EMPTY;
        }
        List<ItemStack> seasonings = new ArrayList<>(snack.seasonings.size());
        for (String id : snack.seasonings) {
            ResourceLocation seasoning = ResourceLocation.tryParse(id);
            if (seasoning == null || !BuiltInRegistries.ITEM.containsKey(seasoning)) {
                report(id, "is not an item");
                return ItemStack.EMPTY;
            }
            ItemStack one = new ItemStack(BuiltInRegistries.ITEM.get(seasoning));
            // A non-seasoning item only causes a warning; it is still passed to the processors
            // below.
            if (!isSeasoning(one)) {
                report(id, "is not a Cobblemon seasoning and adds nothing");
            }
            seasonings.add(one);
        }

        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(baseId), count);
        // With no seasonings, the plain base stack is returned and no processor runs.
        if (seasonings.isEmpty()) {
            return stack;
        }

        // An explicit processor list in the config wins, even an empty one. For example,
        // cobblemon:poke_snack with null processors gets food_colour, ingredient and spawn_bait.
        List<String> processors = snack.processors != null ? snack.processors
                : RECIPE_PROCESSORS.getOrDefault(baseId.toString(), DEFAULT_PROCESSORS);
        Map<String, SeasoningProcessor> known = SeasoningProcessor.Companion.getProcessors();
        for (String id : processors) {
            SeasoningProcessor processor = known.get(id);
            // Unknown processor names are skipped, so the remaining processors still apply.
            if (processor == null) {
                report(id, "is not a Cobblemon seasoning processor");
                continue;
            }
            processor.apply(stack, seasonings);
        }
        return stack;
    }

    /** Whether the stack's item is a Cobblemon seasoning. */
    public static boolean isSeasoning(ItemStack stack) {
        return Seasonings.INSTANCE.getFromItemStack(stack) != null;
    }

    private static void report(String value, String problem) {
        // HashSet.add returns false for a key already present, which suppresses the repeat
        // warning.
        if (REPORTED.add(value + problem)) {
            CobblemonSafari.LOGGER.warn(
                    "Shop dish: '{}' {}, check config/cobblemon_safari/shop.json", value, problem);
        }
    }
}
