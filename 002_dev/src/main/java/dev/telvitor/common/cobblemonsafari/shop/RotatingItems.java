/*
 * Computes every configured shelf's rotating goods for the current rotation period. Each shelf's
 * random draw is seeded from the world's rotation salt, the period, a per-kind mix constant and a
 * hash of the shelf's tab and section, so the same inputs always give the same goods. entries
 * reuses a cached list while the period, the featured revision and the config object stay the
 * same; otherwise it redraws every shelf, logs the result and caches it. Item shelves draw from
 * price rules minus fixed and excluded items, and snack shelves build dishes from random seasoning
 * subsets.
 */
package dev.telvitor.common.cobblemonsafari.shop;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariShopConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariShopConfigManager;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Draws each shelf's rotating goods deterministically from the world salt, the shelf
 * and the rotation period. Fixed shop items and excluded items are never drawn.
 */
public final class RotatingItems {

    /**
     * The item and snack draws use different mixes, so one shelf's two draws do not share a seed.
     */
    private static final long ITEMS_SEED_MIX = -7046029254386353131L;
    private static final long SNACKS_SEED_MIX = -4658895280553007687L;

    /**
     * The draw is cached until the period, the featured rotation revision or the config
     * changes.
     */
    @Nullable
    private static List<SafariShopConfig.Entry> cached;
    private static long cachedPeriod = Long.MIN_VALUE;
    private static long cachedRevision = Long.MIN_VALUE;
    /**
     * The config is compared by identity in entries, so any new config object forces a redraw even
     * if its contents are equal.
     */
    @Nullable
    private static SafariShopConfig cachedConfig;

    private RotatingItems() {
    }

    public static List<SafariShopConfig.Entry> entries(MinecraftServer server) {
        SafariShopConfig config = SafariShopConfigManager.get();
        long period = RotatingShop.period();
        long revision = FeaturedRotation.revision();
        // The first call always draws, because cached starts null.
        if (cached != null && period == cachedPeriod && revision == cachedRevision && config == cachedConfig) {
            return cached;
        }
        long salt = SafariWorldState.get(server).rotationSalt();
        Set<ResourceLocation> fixed = fixedItems(config);
        List<SafariShopConfig.Entry> drawn = new ArrayList<>();
        for (SafariShopConfigManager.ShelfRef ref : SafariShopConfigManager.shelves()) {
            // This is the int hash of "tab/section", widened to long. Shelves with the same tab
            // and section get the same seed.
            long shelfMix = (ref.tab() + "/" + ref.section()).hashCode();
            if (ref.shelf().rotatingItems != null) {
                // Multiplication binds tighter than ^, so the seed is salt ^ (period * mix) ^
                // shelfMix. The product may overflow and wrap, which still gives a valid seed.
                drawn.addAll(draw(ref, ref.shelf().rotatingItems, fixed,
                        salt ^ period * ITEMS_SEED_MIX ^ shelfMix));
            }
            if (ref.shelf().rotatingSnacks != null) {
                drawn.addAll(
                        drawSnacks(ref, ref.shelf().rotatingSnacks, new Random(salt ^ period * SNACKS_SEED_MIX ^ shelfMix)));
            }
        }
        // The immutable copy keeps callers from altering the cached list.
        cached = List.copyOf(drawn);
        cachedPeriod = period;
        cachedRevision = revision;
        cachedConfig = config;
        CobblemonSafari.LOGGER.info("Safari shop goods for rotation {}: {}", period, drawn.stream()
                .map(entry -> entry.isSnack() ? entry.snack.base + entry.snack.seasonings : entry.item)
                .toList());
        return cached;
    }

    private static List<SafariShopConfig.Entry> draw(SafariShopConfigManager.ShelfRef ref,
                                                     SafariShopConfig.RotatingGoods goods, Set<ResourceLocation> fixed, long seed) {
        if (!goods.enabled) {
            return List.of();
        }
        Map<ResourceLocation, SafariShopConfig.PriceRule> priced = pricedItems(goods.prices);
        // This set starts with the fixed shop items and the exclusions. Always-items are added as
        // they are placed, so they cannot be drawn again from the pool.
        Set<ResourceLocation> taken = new HashSet<>(fixed);
        taken.addAll(resolve(goods.excluded));

        List<SafariShopConfig.Entry> out = new ArrayList<>();
        for (String text : goods.always) {
            ResourceLocation id = ResourceLocation.tryParse(text);
            SafariShopConfig.PriceRule rule = id == null ? null : priced.get(id);
            if (rule == null) {
                // Always-items are sold at their price, so they need one like a
                // randomly drawn one does.
                CobblemonSafari.LOGGER.warn(
                        "rotatingItems.always of tab '{}' lists '{}', which no price rule covers or which does not exist",
                        ref.tab(), text);
                continue;
            }
            // Always-items that are already taken, whether fixed, excluded or listed twice, are
            // skipped silently. Placed always-items do not count toward goods.count.
            if (taken.add(id)) {
                out.add(SafariShopConfig.Entry.drawnItem(id.toString(), rule.count, rule.price, goods.limit, ref.tab(),
                        ref.section()));
            }
        }

        List<ResourceLocation> pool = new ArrayList<>();
        for (ResourceLocation id : priced.keySet()) {
            if (!taken.contains(id)) {
                pool.add(id);
            }
        }
        // The pool is sorted (TreeMap) so the same seed always draws the same shelf.
        Collections.shuffle(pool, new Random(seed));

        // If goods.count is 3, a pool of 10 yields its first 3 shuffled ids, while a pool of 2
        // yields both.
        for (ResourceLocation id : pool.subList(0, Math.min(goods.count, pool.size()))) {
            SafariShopConfig.PriceRule rule = priced.get(id);
            out.add(SafariShopConfig.Entry.drawnItem(id.toString(), rule.count, rule.price, goods.limit, ref.tab(),
                    ref.section()));
        }
        return out;
    }

    /**
     * Draws the shelf's dishes, each with a random number of seasonings from the pool,
     * priced by its base plus its seasoning count.
     */
    private static List<SafariShopConfig.Entry> drawSnacks(SafariShopConfigManager.ShelfRef ref,
                                                           SafariShopConfig.RotatingSnacks snacks, Random random) {
        // A count of zero returns early.
        if (!snacks.enabled || snacks.count == 0) {
            return List.of();
        }
        // resolve returns a HashSet, so sorting it first makes the pool order, and hence the
        // seeded shuffle, repeatable.
        Set<ResourceLocation> sorted = new TreeSet<>(resolve(snacks.seasonings.pool));
        List<ResourceLocation> pool = new ArrayList<>();
        for (ResourceLocation id : sorted) {
            // Unlike Dishes.build, this drops non-seasonings silently instead of warning.
            if (Dishes.isSeasoning(new ItemStack(BuiltInRegistries.ITEM.get(id)))) {
                pool.add(id);
            }
        }
        List<SafariShopConfig.Entry> out = new ArrayList<>(snacks.count);
        for (int i = 0; i < snacks.count; i++) {
            // wanted falls in [min, max]: with min 1 and max 3, nextInt(3) gives 0 to 2, so wanted
            // is 1 to 3.
            int wanted = snacks.seasonings.min
                    + random.nextInt(snacks.seasonings.max - snacks.seasonings.min + 1);
            List<ResourceLocation> shuffled = new ArrayList<>(pool);
            Collections.shuffle(shuffled, random);
            // The choice is capped by the pool size. An empty pool gives a snack with no
            // seasonings, priced at the base price alone.
            List<ResourceLocation> chosen = shuffled.subList(0, Math.min(wanted, shuffled.size()));

            SafariShopConfig.Snack snack = new SafariShopConfig.Snack();
            snack.base = snacks.base;
            snack.seasonings = new ArrayList<>(chosen.stream().map(ResourceLocation::toString).toList());
            snack.processors = snacks.processors;
            // For example, base 10 with perSeasoning 5 and two seasonings gives a price of 20.
            int price = snacks.price.base + snacks.price.perSeasoning * chosen.size();
            out.add(SafariShopConfig.Entry.drawnSnack(snack, price, snacks.limit, ref.tab(), ref.section()));
        }
        return out;
    }

    /**
     * The first rule covering an item wins through putIfAbsent. The TreeMap keeps the keys sorted
     * for the seeded draw.
     */
    private static Map<ResourceLocation, SafariShopConfig.PriceRule> pricedItems(List<SafariShopConfig.PriceRule> rules) {
        Map<ResourceLocation, SafariShopConfig.PriceRule> priced = new TreeMap<>();
        for (SafariShopConfig.PriceRule rule : rules) {
            for (ResourceLocation id : items(rule.item)) {
                priced.putIfAbsent(id, rule);
            }
        }
        return priced;
    }

    /** Expands #tag references to their items. */
    static Set<ResourceLocation> resolve(List<String> texts) {
        Set<ResourceLocation> out = new HashSet<>();
        for (String text : texts) {
            out.addAll(items(text));
        }
        return out;
    }

    /**
     * Null or unparsable text, unknown plain ids and missing tags all yield an empty list. Tag
     * members keep the registry's iteration order with duplicates removed.
     */
    private static List<ResourceLocation> items(String text) {
        if (text == null) {
            return List.of();
        }
        boolean tag = text.startsWith("#");
        ResourceLocation id = ResourceLocation.tryParse(tag ? text.substring("#".length()) : text);
        if (id == null) {
            return List.of();
        }
        if (!tag) {
            return BuiltInRegistries.ITEM.containsKey(id) ? List.of(id) : List.of();
        }
        Map<ResourceLocation, Boolean> ordered = new LinkedHashMap<>();
        BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, id))
                .ifPresent(set -> set.forEach(holder -> {
                    Item item = holder.value();
                    ordered.put(BuiltInRegistries.ITEM.getKey(item), true);
                }));
        return new ArrayList<>(ordered.keySet());
    }

    /**
     * Only entries with an item id count; entries whose item is null, such as snacks, are skipped.
     */
    private static Set<ResourceLocation> fixedItems(SafariShopConfig config) {
        Set<ResourceLocation> out = new HashSet<>();
        for (SafariShopConfig.Entry entry : config.entries) {
            if (entry.item != null) {
                ResourceLocation id = ResourceLocation.tryParse(entry.item);
                if (id != null) {
                    out.add(id);
                }
            }
        }
        return out;
    }

}
