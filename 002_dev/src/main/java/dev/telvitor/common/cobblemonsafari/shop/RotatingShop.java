package dev.telvitor.common.cobblemonsafari.shop;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariShopConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariShopConfigManager;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.HabitatEntry;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;
import dev.telvitor.common.cobblemonsafari.spawn.SwarmRules;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Picks the rotating Pokémon offers of the Safari Shop.
 *
 * <p>For every shelf with an enabled rotating-Pokémon config, a seeded draw (world salt, rotation
 * period and shelf) takes a rarity-weighted sample of ordinary natural species, then up to
 * {@code maxPerRotation} species of each allowed category (legendary, mythical, ultra beast,
 * paradox). Featured species (when configured), excluded species and forms the fixed shop
 * already sells are skipped. Results are cached until the period, the featured revision or the
 * config changes.
 */
public final class RotatingShop {

    /**
     * Decorrelates the shop period seed from the world salt when keying the draw seed.
     */
    private static final long SHOP_SEED_MIX = 0xC2B2AE3D27D4EB4FL;

    /** Tier price by evolution depth (0 = basic, 1 = middle, 2 = final stage). */
    private static final double[] STAGE_MULTIPLIERS = {1.0, 2.0, 3.0};

    /** Evolution depth pricing a single-stage (evolution-less) Pokémon: the middle tier. */
    private static final int STANDALONE_STAGE = 1;

    /** All tier prices are multiples of this. */
    private static final int PRICE_STEP = 50;

    /** Fallback level for an entry without its own minLevel, used when the config's level mode
     * isn't {@code range}. */
    private static final int FALLBACK_LEVEL = 15;

    /** Clamp bounds for the offered level. */
    private static final int MIN_LEVEL = 1;
    private static final int MAX_LEVEL = 100;

    @Nullable private static List<SafariShopConfig.Entry> cached;
    private static long cachedPeriod = Long.MIN_VALUE;
    private static long cachedRevision = Long.MIN_VALUE;
    @Nullable private static SafariShopConfig cachedConfig;

    private RotatingShop() {
    }

    /** The current rotation period — {@link FeaturedRotation#period()}. */
    public static long period() {
        return FeaturedRotation.period();
    }

    public static List<SafariShopConfig.Entry> entries(MinecraftServer server) {
        SafariShopConfig config = SafariShopConfigManager.get();
        long period = period();
        List<HabitatEntry> specials = FeaturedRotation.today(server);
        long revision = FeaturedRotation.revision();
        // The config is compared by identity, so any reload that swaps the instance redraws even
        // if its contents are equal. The period and revision are compared by value.
        if (cached != null && period == cachedPeriod && revision == cachedRevision && config == cachedConfig) {
            return cached;
        }
        Map<ResourceLocation, HabitatEntry> index = FeaturedRotation.index(server);
        // Nothing is cached on an empty index, so the next call tries the draw again.
        if (index.isEmpty()) {
            return List.of();
        }
        long salt = SafariWorldState.get(server).rotationSalt();
        Set<String> sold = fixedForms(config);
        List<SafariShopConfig.Entry> drawn = new ArrayList<>();
        for (SafariShopConfigManager.ShelfRef ref : SafariShopConfigManager.shelves()) {
            SafariShopConfig.RotatingPokemon rotating = ref.shelf().rotatingPokemon;
            if (rotating == null || !rotating.enabled) continue;
            // The seed depends only on the world salt, the period and the "tab/section" string.
            // The same inputs always give the same draw, and shelves with different keys get
            // independent draws unless their string hashes collide.
            long seed = salt ^ (period * SHOP_SEED_MIX) ^ (ref.tab() + "/" + ref.section()).hashCode();
            drawn.addAll(draw(index, specials, sold, rotating, ref, new Random(seed)));
        }
        // The list is immutable, and the same instance is handed to every caller until the cache
        // key changes.
        cached = List.copyOf(drawn);
        cachedPeriod = period;
        cachedRevision = revision;
        cachedConfig = config;
        CobblemonSafari.LOGGER.info("Safari shop Pokémon for rotation {}: {}", period,
                drawn.stream().map(entry -> entry.pokemon).toList());
        return cached;
    }

    /**
     * Habitat forms the manual shop already sells as fixed entries — e.g. a manual {@code
     * rotom-wash} pins that exact form, though the habitat row is bare {@code rotom}. Rotating
     * must not re-offer one of these; the rest of a species' forms stay eligible.
     */
    private static Set<String> fixedForms(SafariShopConfig config) {
        Set<String> sold = new HashSet<>();
        for (SafariShopConfig.Entry entry : config.entries) {
            if (!entry.isPokemon()) continue;
            String form = formOf(entry.pokemon);
            if (form != null) sold.add(form);
        }
        return sold;
    }

    /** The species form a properties string names (the showdown id of the created form),
     * or null when the string doesn't parse. */
    @Nullable
    private static String formOf(String properties) {
        try {
            return PokemonProperties.Companion.parse(properties).create().getForm().showdownId();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** Whether the entry's species *and* form are already sold by the manual shop. */
    private static boolean alreadySold(HabitatEntry entry, Set<String> sold) {
        if (sold.isEmpty()) return false;
        String species = entry.species().showdownId();
        boolean candidate = false;
        for (String id : sold) {
            // This is a cheap prefilter that only builds a Pokémon when some sold form id starts
            // with this species id. A prefix can also match another species, so the exact form
            // comparison below decides.
            if (id.startsWith(species)) {
                candidate = true;
                break;
            }
        }
        if (!candidate) return false;
        // The form is taken from the properties string built with the default level, which is not
        // the level a range-mode offer may later roll.
        String form = formOf(properties(entry, level(entry)));
        return form != null && sold.contains(form);
    }

    /**
     * Draws one shelf: a rarity-weighted sample of ordinary species, then up to
     * {@code maxPerRotation} species of each allowed category.
     */
    private static List<SafariShopConfig.Entry> draw(Map<ResourceLocation, HabitatEntry> index,
                                                     List<HabitatEntry> specials,
                                                     Set<String> sold, SafariShopConfig.RotatingPokemon config,
                                                     SafariShopConfigManager.ShelfRef ref,
                                                     Random random) {
        Set<Species> featured = new HashSet<>();
        if (config.excludeFeatured) {
            for (HabitatEntry special : specials) featured.add(special.species());
        }
        List<SwarmRules.Exclusion> exclusions = SwarmRules.parseExclusions(config.excludeList);
        List<HabitatEntry> mid = new ArrayList<>();
        // Insertion order follows the index iteration, so categories are processed in a fixed
        // order for a fixed index.
        Map<String, List<HabitatEntry>> top = new LinkedHashMap<>();
        for (HabitatEntry entry : index.values()) {
            Species species = entry.species();
            if (!entry.natural() || featured.contains(species) || excluded(entry, exclusions)
                    || alreadySold(entry, sold)) {
                continue;
            }
            String category = category(species);
            if (category == null) {
                SafariShopConfig.RarityRule rule = rule(entry.rarity(), config.rarities);
                // Only positive weights enter the sample. A weight of 0 would make the exponent
                // infinite and the key 0, and a negative weight would invert the preference.
                if (rule.allowed && rule.weight > 0) mid.add(entry);
                continue;
            }
            // A species with several labels falls under its first category label, but it is kept
            // only if every one of its labels is allowed.
            if (categoriesAllow(species, config.categories)) {
                top.computeIfAbsent(category, key -> new ArrayList<>()).add(entry);
            }
        }
        // Mid tier first, sorted by rarity.
        List<HabitatEntry> picked = weightedSample(mid, config.count,
                candidate -> rule(candidate.rarity(), config.rarities).weight, random);
        // The sort is stable, so entries keep their sampled order within one rarity. Ascending
        // Rarity ordinal comes first.
        picked.sort(Comparator.comparingInt((HabitatEntry candidate) -> candidate.rarity().ordinal()));
        List<SafariShopConfig.Entry> out = new ArrayList<>(picked.size());
        for (HabitatEntry entry : picked) {
            int price = price(entry.rarity(), entry.species(), config.rarities);
            // Each offer draws from the same Random for its level and shiny roll. Changing the
            // number or order of draws shifts every later pick, including the top tier's shuffle.
            out.add(offer(entry, price, config.limit, config, ref, random));
        }
        // Top tier: up to maxPerRotation per present category, from a shuffled pool.
        for (Map.Entry<String, List<HabitatEntry>> group : top.entrySet()) {
            // Any label other than the first three maps to paradox, and category() only produces
            // those four labels.
            SafariShopConfig.CategoryRule rule = categoryRule(group.getKey(), config.categories);
            List<HabitatEntry> pool = new ArrayList<>(group.getValue());
            // The shuffle continues the shelf's Random after the mid tier, so top picks depend on
            // how many mid offers were drawn.
            Collections.shuffle(pool, random);
            // A maxPerRotation of 0 offers nothing from that category.
            for (HabitatEntry entry : pool.subList(0, Math.min(rule.maxPerRotation, pool.size()))) {
                // A category's own limit wins, and the shelf limit applies only when the
                // category's limit is null.
                SafariShopConfig.Limit limit = rule.limit != null ? rule.limit : config.limit;
                out.add(offer(entry, rule.price, limit, config, ref, random));
            }
        }
        return List.copyOf(out);
    }

    private static SafariShopConfig.Entry offer(HabitatEntry entry, int basePrice, @Nullable SafariShopConfig.Limit limit,
                                                SafariShopConfig.RotatingPokemon config,
                                                SafariShopConfigManager.ShelfRef ref, Random random) {
        // The range bounds are inclusive: min 5 and max 10 gives nextInt(6), which is 5 to 10. The
        // rolled level is not clamped to MIN_LEVEL and MAX_LEVEL.
        int level = "range".equals(config.level.mode)
                ? config.level.min + random.nextInt(config.level.max - config.level.min + 1)
                : level(entry);
        String properties = properties(entry, level);
        int price = basePrice;
        // A shiny roll pins the offer shiny and scales its price.
        if (random.nextDouble() < config.modifiers.shinyChance) {
            properties += " shiny=yes";
            // The shiny price is the base times the multiplier, snapped to the price step: a base
            // of 300 times 1.25 gives 375, which becomes 400.
            price = round(basePrice * config.modifiers.shinyPriceMultiplier);
        }
        return SafariShopConfig.Entry.drawnPokemon(properties, price, limit, ref.tab(), ref.section());
    }

    /**
     * Weighted sampling without replacement (Efraimidis-Spirakis): key = u^(1/weight), the top
     * {@code count} keys win.
     */
    private static List<HabitatEntry> weightedSample(List<HabitatEntry> pool, int count,
                                                     ToIntFunction<HabitatEntry> weight, Random random) {
        List<Map.Entry<Double, HabitatEntry>> keyed = new ArrayList<>(pool.size());
        for (HabitatEntry entry : pool) {
            // A higher weight pushes the key toward 1. With u = 0.5, weight 4 gives about 0.84 and
            // weight 1 gives 0.5.
            double key = Math.pow(random.nextDouble(), 1.0 / weight.applyAsInt(entry));
            keyed.add(Map.entry(key, entry));
        }
        // Sorted in descending key order, so the first count entries win. A count above the pool
        // size takes the whole pool.
        keyed.sort(Map.Entry.<Double, HabitatEntry>comparingByKey().reversed());
        List<HabitatEntry> picked = new ArrayList<>(Math.min(count, keyed.size()));
        for (int i = 0; i < Math.min(count, keyed.size()); i++) picked.add(keyed.get(i).getValue());
        return picked;
    }

    private static boolean excluded(HabitatEntry entry, List<SwarmRules.Exclusion> exclusions) {
        if (exclusions.isEmpty()) return false;
        String id = entry.species().getResourceIdentifier().toString();
        PokemonProperties properties = entry.template() != null
                ? entry.template() : PokemonProperties.Companion.parse(id);
        return SwarmRules.isExcluded(exclusions, id, properties);
    }

    /** Identify the tier by its {@code legendary}/{@code mythical}/{@code ultra_beast}/{@code
     * paradox} label, or null for a mid-tier species. */
    @Nullable static String category(Species species) {
        java.util.Set<String> labels = species.getLabels();
        if (labels.contains("legendary")) return "legendary";
        if (labels.contains("mythical")) return "mythical";
        if (labels.contains("ultra_beast")) return "ultra_beast";
        if (labels.contains("paradox")) return "paradox";
        return null;
    }

    private static boolean categoriesAllow(Species species, SafariShopConfig.Categories categories) {
        java.util.Set<String> labels = species.getLabels();
        return (!labels.contains("legendary") || categories.legendary.allowed)
                && (!labels.contains("mythical") || categories.mythical.allowed)
                && (!labels.contains("ultra_beast") || categories.ultraBeast.allowed)
                && (!labels.contains("paradox") || categories.paradox.allowed);
    }

    private static SafariShopConfig.CategoryRule categoryRule(String label, SafariShopConfig.Categories categories) {
        if ("legendary".equals(label))
            return categories.legendary;
        if ("mythical".equals(label))
            return categories.mythical;
        if ("ultra_beast".equals(label))
            return categories.ultraBeast;
        return categories.paradox;
    }

    private static SafariShopConfig.RarityRule rule(Rarity rarity, SafariShopConfig.Rarities rarities) {
        return switch (rarity) {
            case COMMON -> rarities.common;
            case UNCOMMON -> rarities.uncommon;
            case RARE -> rarities.rare;
            case ULTRA_RARE -> rarities.ultraRare;
        };
    }

    /**
     * Properties string with the given level; everything else (forms, tags) stays what the
     * template was authored with.
     */
    private static String properties(HabitatEntry entry, int level) {
        PokemonProperties template = entry.template();
        if (template == null) {
            return entry.species().getResourceIdentifier() + " level=" + level;
        }
        PokemonProperties copy = template.copy();
        copy.setLevel(level);
        return copy.asString(" ");
    }

    private static int level(HabitatEntry entry) {
        // A minLevel of 0 or below falls back to 15, and the result is clamped: 120 becomes 100.
        int level = entry.minLevel() > 0 ? entry.minLevel() : FALLBACK_LEVEL;
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    /**
     * Price the first shelf with a rotating-Pokémon config (or the default config) charges for
     * the species: its category price, or its rarity price (rare when it has no habitat entry)
     * scaled by evolution stage.
     */
    public static int autoPrice(MinecraftServer server, Species species) {
        // This keeps the default config when no shelf has one. The enabled flag is not checked
        // here.
        SafariShopConfig.RotatingPokemon config = new SafariShopConfig.RotatingPokemon();
        for (SafariShopConfigManager.ShelfRef ref : SafariShopConfigManager.shelves()) {
            if (ref.shelf().rotatingPokemon != null) {
                config = ref.shelf().rotatingPokemon;
                break;
            }
        }
        String category = category(species);
        // Category prices are used as configured, with no stage scaling or step snapping.
        if (category != null) return categoryRule(category, config.categories).price;
        HabitatEntry entry = FeaturedRotation.index(server).get(species.getResourceIdentifier());
        // A species missing from the habitat index is priced as RARE.
        Rarity rarity = entry != null ? entry.rarity() : Rarity.RARE;
        return price(rarity, species, config.rarities);
    }

    /** Tier price by rarity × the species' evolution depth, snapped to the nearest {@link #PRICE_STEP}. */
    private static int price(Rarity rarity, Species species, SafariShopConfig.Rarities rarities) {
        // With a rarity price of 200, a final stage gives 600 and a single-stage species gives
        // 400.
        return round(rule(rarity, rarities).price * STAGE_MULTIPLIERS[stage(species)]);
    }

    private static int round(double price) {
        // Math.round rounds half up: 175 is 3.5 steps and becomes 200, and 125 is 2.5 steps and
        // becomes 150.
        return (int) (Math.round(price / PRICE_STEP) * PRICE_STEP);
    }

    /** Depth from the basic stage following {@code preEvolution} links: 0 = basic, 1 = middle,
     * 2 = final stage, capped at the last tier; a Pokémon with no evolutions at all is
     * single-stage (see {@link #STANDALONE_STAGE}). */
    private static int stage(Species species) {
        int last = STAGE_MULTIPLIERS.length - 1;
        int stage = 0;
        Species current = species;
        while (stage < last) {
            PreEvolution pre = current.getPreEvolution();
            // The loop stops at a missing link or at a pre-evolution that points back to the
            // starting species. It never runs past the last tier.
            if (pre == null || pre.getSpecies() == null || pre.getSpecies() == species) break;
            current = pre.getSpecies();
            stage++;
        }
        // Only a species with neither a pre-evolution nor evolutions is single-stage. A basic
        // species that evolves stays at 0.
        if (stage == 0 && species.getEvolutions().isEmpty()) return Math.min(STANDALONE_STAGE, last);
        return stage;
    }
}
