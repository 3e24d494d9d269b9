package dev.telvitor.common.cobblemonsafari.config;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The safari shop configuration: tabs of fixed offers and rotating draws,
 * optionally split into sections.
 */
public class SafariShopConfig {

    public int configVersion = SafariShopConfigManager.CURRENT_VERSION;
    public boolean enabled = true;
    /** Shared fallback values for rotating blocks. */
    public Defaults defaults = new Defaults();

    /**
     * Gson builds this class through its no-arg constructor, so a file without "tabs" keeps these
     * defaults. A file that has "tabs" replaces the whole list, built-in tabs included.
     */
    public List<Tab> tabs = defaultTabs();

    /** Flat list of placed entries built from {@link #tabs}; not serialized. */
    public transient List<Entry> entries = new ArrayList<>();

    /** Default featured Pokemon and its price. */
    static final String DEFAULT_POKEMON = "tauros level=45";
    static final int DEFAULT_POKEMON_PRICE = 200;

    /** Icon of the built-in Cooking tab. */
    static final String COOKING_ICON = "cobblemon:campfire_pot_red";

    /**
     * Builds new mutable lists on every call, so each config instance owns its own tabs and
     * entries.
     */
    static List<Tab> defaultTabs() {
        Tab pokemon = Tab.of(Tab.POKEMON, "cobblemon:poke_ball");
        // One purchase over the lifetime, not per rotation.
        pokemon.fixed.add(Entry.pokemon(DEFAULT_POKEMON, DEFAULT_POKEMON_PRICE)
                .withLimit(Limit.lifetime(1)));
        pokemon.rotatingPokemon = new RotatingPokemon();

        Tab items = Tab.of(Tab.ITEMS, "cobblemon:rare_candy");
        items.fixed.add(Entry.item("cobblemon:rare_candy", 1, 60));
        items.fixed.add(Entry.item("cobblemon:exp_candy_m", 3, 40));
        items.fixed.add(Entry.item("cobblemon:ability_capsule", 1, 400));
        items.rotatingItems = RotatingGoods.items();

        Tab balls = Tab.of(Tab.BALLS, "cobblemon:great_ball");
        // Free offer, price 0: 32 balls, claimable again after 24 hours.
        balls.fixed.add(Entry.item(FREE_BALLS_ITEM, FREE_BALLS_COUNT, 0)
                .withLimit(Limit.cooldown(FREE_BALLS_COOLDOWN_HOURS)));
        balls.fixed.add(Entry.item("cobblemon:poke_ball", 10, 20));
        balls.fixed.add(Entry.item("cobblemon:great_ball", 5, 40));
        balls.fixed.add(Entry.item("cobblemon:ultra_ball", 5, 80));
        balls.rotatingItems = RotatingGoods.balls();

        Tab cooking = Tab.of(Tab.COOKING, COOKING_ICON);
        // This tab has no fixed entries of its own. Its stock sits in sections, prepared first,
        // then ingredients, in list order.
        cooking.sections = new ArrayList<>(List.of(preparedSection(), ingredientsSection()));

        Tab tickets = Tab.of(Tab.TICKETS, TICKET_ITEM);
        tickets.fixed.add(Entry.ticketTrade(TRADE_APRICORN_TAG, TRADE_APRICORNS));
        tickets.fixed.add(Entry.ticketTrade(TRADE_BERRY_TAG, TRADE_BERRIES));
        tickets.fixed.add(Entry.ticketTrade(TRADE_STONE_TAG, TRADE_STONES));
        tickets.fixed.add(fossilTrade());

        // Tabs keep this order: pokemon, items, balls, cooking, tickets.
        return new ArrayList<>(List.of(pokemon, items, balls, cooking, tickets));
    }


    /**
     * The ingredients section: fixed cooking ingredients plus a rotating draw
     * of berries from the {@code #cobblemon:berries} tag.
     */
    static Section ingredientsSection() {
        Section section = Section.named("ingredients");
        section.fixed.add(Entry.item("cobblemon:hearty_grains", 8, 40));
        section.fixed.add(Entry.item("cobblemon:vivichoke", 2, 60));
        section.fixed.add(Entry.item("cobblemon:medicinal_leek", 4, 40));
        section.fixed.add(Entry.item("cobblemon:tasty_tail", 1, 80));
        section.fixed.add(Entry.item("cobblemon:galarica_nuts", 4, 60));
        section.fixed.add(Entry.item("cobblemon:pep_up_flower", 4, 40));
        section.fixed.add(Entry.item("cobblemon:energy_root", 2, 60));
        section.fixed.add(Entry.item("cobblemon:big_root", 2, 50));
        section.fixed.add(Entry.item("cobblemon:revival_herb", 1, 120));
        section.fixed.add(Entry.item("cobblemon:moomoo_milk", 2, 40));
        section.fixed.add(Entry.item("minecraft:honey_bottle", 4, 30));
        section.fixed.add(Entry.item("minecraft:sugar", 16, 20));
        section.fixed.add(Entry.item("minecraft:egg", 8, 20));
        section.fixed.add(Entry.item("minecraft:wheat", 16, 20));
        section.fixed.add(Entry.item("minecraft:milk_bucket", 1, 20));

        RotatingGoods berries = new RotatingGoods();
        berries.count = 6;
        // Any item in the berries tag sells 4 at a time for 30.
        berries.prices = new ArrayList<>(List.of(PriceRule.of("#cobblemon:berries", 4, 30)));
        section.rotatingItems = berries;
        return section;
    }

    /**
     * The prepared foods section: a plain Poke Snack, themed snacks with fixed
     * seasonings, a few rare dishes limited to one per rotation, and a
     * rotating snack draw.
     */
    static Section preparedSection() {
        Section section = Section.named("prepared");
        section.fixed.add(Entry.snack(Snack.of("cobblemon:poke_snack"), PLAIN_SNACK_PRICE)
                .withLimit(Limit.perRotation(PLAIN_SNACK_PER_ROTATION)));

        // Same as the rotating snack formula in SnackPrice: 150 + 2 × 75 = 300 for two seasonings
        // and 150 + 3 × 75 = 375 for three. The Haban/Lum pair at 450 is set above it.
        themed(section, 300, "cobblemon:passho_berry", "cobblemon:aspear_berry");
        themed(section, 300, "cobblemon:occa_berry", "cobblemon:rawst_berry");
        themed(section, 300, "cobblemon:rindo_berry", "cobblemon:cheri_berry");
        themed(section, 300, "cobblemon:wacan_berry", "cobblemon:chilan_berry");
        themed(section, 300, "cobblemon:coba_berry", "cobblemon:chesto_berry");
        themed(section, 300, "cobblemon:tanga_berry", "cobblemon:pecha_berry");
        themed(section, 375, "cobblemon:charti_berry", "cobblemon:shuca_berry", "cobblemon:persim_berry");
        themed(section, 375, "cobblemon:kasib_berry", "cobblemon:payapa_berry", "cobblemon:colbur_berry");
        themed(section, 450, "cobblemon:haban_berry", "cobblemon:lum_berry");

        // Rare dishes: one of each per rotation.
        section.fixed.add(Entry.snack(Snack.of("cobblemon:poke_snack", "cobblemon:enigma_berry"), 1200)
                .withLimit(Limit.perRotation(1)));
        section.fixed.add(Entry.snack(Snack.of("cobblemon:poke_snack", "cobblemon:starf_berry"), 2000)
                .withLimit(Limit.perRotation(1)));
        section.fixed.add(Entry.snack(Snack.of("cobblemon:poke_cake", "cobblemon:razz_berry"), 500)
                .withLimit(Limit.perRotation(1)));

        section.rotatingSnacks = new RotatingSnacks();
        return section;
    }

    /** Adds a Poke Snack with the given seasonings at {@code price}, limited per rotation. */
    private static void themed(Section section, int price, String... seasonings) {
        // Every themed snack uses the same per-rotation limit, THEMED_SNACK_PER_ROTATION (2).
        section.fixed.add(Entry.snack(Snack.of("cobblemon:poke_snack", seasonings), price)
                .withLimit(Limit.perRotation(THEMED_SNACK_PER_ROTATION)));
    }

    /** Free Safari Ball offer: item, count and cooldown. */
    static final String FREE_BALLS_ITEM = "cobblemon:safari_ball";
    static final int FREE_BALLS_COUNT = 32;
    static final int FREE_BALLS_COOLDOWN_HOURS = 24;
    /** Ticket trades: the ticket item and the item counts each trade costs. */
    public static final String TICKET_ITEM = "cobblemon_safari:safari_ticket";
    static final int TRADE_APRICORNS = 16;
    static final int TRADE_BERRIES = 24;
    static final int TRADE_STONES = 1;
    static final int TRADE_FOSSILS = 1;
    /** Purchases of each ticket trade allowed per rotation. */
    static final int TRADE_LIMIT = 1;

    static final String TRADE_APRICORN_TAG = "#cobblemon:apricorns";
    static final String TRADE_BERRY_TAG = "#cobblemon:berries";
    static final String TRADE_STONE_TAG = "#cobblemon:evolution_stones";
    static final String TRADE_FOSSIL_TAG = "#cobblemon:fossils";

    /** Prepared-food items as config string IDs. */
    static final String POKE_SNACK = "cobblemon:poke_snack";
    static final String POKE_CAKE = "cobblemon:poke_cake";

    /** Price of the plain Poke Snack. */
    static final int PLAIN_SNACK_PRICE = 150;
    /** Per-rotation limit of the plain snack. */
    static final int PLAIN_SNACK_PER_ROTATION = 3;
    /** Per-rotation limit of each themed snack. */
    static final int THEMED_SNACK_PER_ROTATION = 2;

    /** Section names of the Cooking tab. */
    public static final String SECTION_INGREDIENTS = "ingredients";
    public static final String SECTION_PREPARED = "prepared";

    /** Trades fossils for a Safari Ticket. */
    static Entry fossilTrade() {
        return Entry.ticketTrade(TRADE_FOSSIL_TAG, TRADE_FOSSILS);
    }

    /** Optional fallbacks for rotating blocks. */
    public static class Defaults {
        public Limit limit;
    }

    /** A purchase limit: per rotation, over the lifetime, or on a cooldown. */
    public static class Limit {
        /**
         * Null means no count limit.
         */
        public Integer max;
        /** true: the max counts over the lifetime instead of per rotation */
        public Boolean lifetime;
        /** Hours until the offer can be bought again. */
        public Integer cooldownHours;

        public static Limit perRotation(int max) {
            Limit limit = new Limit();
            limit.max = max;
            return limit;
        }

        /**
         * Built on perRotation so max is set; the flag turns that max into a lifetime total.
         */
        public static Limit lifetime(int max) {
            Limit limit = perRotation(max);
            limit.lifetime = true;
            return limit;
        }

        /**
         * Sets no max: the offer can be bought again each time the cooldown has passed.
         */
        static Limit cooldown(int hours) {
            Limit limit = new Limit();
            limit.cooldownHours = hours;
            return limit;
        }

        public boolean isLifetime() {
            // Compares against Boolean.TRUE so a null flag reads as false instead of throwing on
            // unboxing.
            return Boolean.TRUE.equals(lifetime);
        }

        public boolean isEmpty() {
            // Only max and cooldownHours count. A Limit with just lifetime = true is still empty.
            return max == null && cooldownHours == null;
        }
    }

    /**
     * A shelf: stock that is always there, plus (optionally) stock drawn fresh
     * each rotation. Shared by {@link Tab} and {@link Section}.
     */
    public abstract static class Shelf {
        /**
         * A null rotating field means this shelf has no draw of that kind.
         */
        public List<Entry> fixed = new ArrayList<>();
        public RotatingPokemon rotatingPokemon;
        public RotatingGoods rotatingItems;
        public RotatingSnacks rotatingSnacks;
    }

    /** A tab of the shop; may split its contents into ordered {@link #sections}. */
    public static class Tab extends Shelf {
        public static final String POKEMON = "pokemon";
        public static final String ITEMS = "items";
        public static final String BALLS = "balls";
        public static final String TICKETS = "tickets";
        public static final String COOKING = "cooking";

        public String id = "";
        public String name = "";
        public String icon = "";
        /**
         * Null unless the tab is split. Of the defaults, only the Cooking tab uses sections.
         */
        public List<Section> sections;

        static Tab of(String id, String icon) {
            Tab tab = new Tab();
            tab.id = id;
            tab.icon = icon;
            return tab;
        }
    }

    /** A named block inside a tab. */
    public static class Section extends Shelf {
        public String name = "";

        static Section named(String name) {
            Section section = new Section();
            section.name = name;
            return section;
        }
    }

    public static class RarityRule {
        public boolean allowed = true;
        public int price = 0;
        public int weight = 1;

        static RarityRule of(boolean allowed, int price, int weight) {
            RarityRule rule = new RarityRule();
            rule.allowed = allowed;
            rule.price = price;
            rule.weight = weight;
            return rule;
        }
    }

    public static class Rarities {
        /**
         * Relative weights of the rarity draw. With ultra-rare disallowed by default, the allowed
         * weights sum to 10 + 6 + 3 = 19.
         */
        public RarityRule common = RarityRule.of(true, 250, 10);
        public RarityRule uncommon = RarityRule.of(true, 500, 6);
        public RarityRule rare = RarityRule.of(true, 1000, 3);
        /**
         * The JSON key is "ultra-rare", not the field name.
         */
        @SerializedName("ultra-rare")
        public RarityRule ultraRare = RarityRule.of(false, 2500, 1);
    }

    public static class CategoryRule {
        /**
         * Categories are off unless enabled; paradox is the only one allowed by default.
         */
        public boolean allowed = false;
        public int price = 0;
        public int maxPerRotation = 1;
        /** Purchase limit for this category. */
        public Limit limit;

        static CategoryRule of(boolean allowed, int price, int maxPerRotation) {
            CategoryRule rule = new CategoryRule();
            rule.allowed = allowed;
            rule.price = price;
            rule.maxPerRotation = maxPerRotation;
            // Every rule built here gets a one-per-rotation limit, apart from maxPerRotation. A
            // rule read from JSON without a "limit" key has a null limit, because the field has no
            // initializer.
            rule.limit = Limit.perRotation(1);
            return rule;
        }
    }

    public static class Categories {
        public CategoryRule legendary = CategoryRule.of(false, 20000, 1);
        public CategoryRule mythical = CategoryRule.of(false, 20000, 1);
        public CategoryRule ultraBeast = CategoryRule.of(false, 8000, 1);
        public CategoryRule paradox = CategoryRule.of(true, 5000, 2);
    }

    public static class Level {
        public static final String SPAWN = "spawn";
        public static final String RANGE = "range";

        public String mode = SPAWN;
        public int min = 5;
        public int max = 30;
    }

    public static class Modifiers {
        /**
         * 0.01 is one in a hundred. A 500 price times 3.0 gives 1500.
         */
        public double shinyChance = 0.01;
        public double shinyPriceMultiplier = 3.0;
    }

    /** Rotating Pokemon draw, weighted by rarity and filtered by category. */
    public static class RotatingPokemon {
        public boolean enabled = true;
        /**
         * Fifteen Pokemon drawn each rotation by default.
         */
        public int count = 15;
        public Rarities rarities = new Rarities();
        public Categories categories = new Categories();
        public Level level = new Level();
        public Modifiers modifiers = new Modifiers();
        /** true: skip species already offered as fixed entries */
        public boolean excludeFeatured = true;
        /** Species or tags excluded from the draw: "cobblemon:articuno" or "#cobblemon:starters" */
        public List<String> excludeList = new ArrayList<>();
        /** Optional purchase limit for drawn Pokemon. */
        public Limit limit;
    }

    /** A rotating item draw with a price table. */
    public static class RotatingGoods {
        public boolean enabled = true;
        public int count = 8;
        public List<String> always = new ArrayList<>();
        public List<String> excluded = new ArrayList<>();
        public List<PriceRule> prices = new ArrayList<>();
        /** Optional purchase limit for drawn items. */
        public Limit limit;

        static RotatingGoods items() {
            RotatingGoods goods = new RotatingGoods();
            goods.count = 8;
            goods.excluded = new ArrayList<>(List.of(
                    "cobblemon:ability_patch",
                    "#cobblemon:teapots",
                    "#cobblemon:teacups",
                    "minecraft:bone",
                    "minecraft:snowball"));
            goods.prices = new ArrayList<>(List.of(
                    PriceRule.of("cobblemon:full_restore", 1, 200),
                    PriceRule.of("cobblemon:max_potion", 1, 150),
                    PriceRule.of("cobblemon:hyper_potion", 2, 120),
                    PriceRule.of("cobblemon:super_potion", 3, 90),
                    PriceRule.of("#cobblemon:potions", 5, 50),
                    PriceRule.of("cobblemon:max_revive", 1, 300),
                    PriceRule.of("#cobblemon:revives", 1, 150),
                    PriceRule.of("cobblemon:full_heal", 2, 100),
                    PriceRule.of("#cobblemon:restores", 3, 60),
                    PriceRule.of("#cobblemon:remedies", 3, 30),
                    PriceRule.of("cobblemon:max_elixir", 1, 400),
                    PriceRule.of("cobblemon:elixir", 1, 250),
                    PriceRule.of("cobblemon:max_ether", 1, 200),
                    PriceRule.of("#cobblemon:ethers", 1, 100),
                    PriceRule.of("cobblemon:rare_candy", 1, 150),
                    PriceRule.of("cobblemon:exp_candy_xl", 1, 400),
                    PriceRule.of("cobblemon:exp_candy_l", 1, 200),
                    PriceRule.of("cobblemon:exp_candy_m", 2, 150),
                    PriceRule.of("cobblemon:exp_candy_s", 3, 100),
                    PriceRule.of("cobblemon:exp_candy_xs", 5, 75),
                    PriceRule.of("#cobblemon:iv_candies", 1, 300),
                    PriceRule.of("#cobblemon:mochis", 1, 250),
                    PriceRule.of("#cobblemon:mints", 1, 400),
                    PriceRule.of("#cobblemon:ability_changers", 1, 800),
                    PriceRule.of("#cobblemon:battle_items", 3, 100),
                    PriceRule.of("#cobblemon:type_gems", 1, 150),
                    PriceRule.of("#cobblemon:evolution_stones", 1, 300),
                    PriceRule.of("#cobblemon:evolution_items", 1, 500),
                    PriceRule.of("#cobblemon:held/is_held_item", 1, 600)));
            return goods;
        }

        static RotatingGoods balls() {
            RotatingGoods goods = new RotatingGoods();
            goods.count = 6;
            goods.always = new ArrayList<>(List.of("cobblemon:safari_ball"));
            // Tier-5 balls and the Cherish Ball are never drawn.
            goods.excluded = new ArrayList<>(List.of("#cobblemon:tier_5_poke_balls", "cobblemon:cherish_ball"));
            goods.prices = new ArrayList<>(List.of(
                    PriceRule.of("cobblemon:safari_ball", 10, 150),
                    PriceRule.of("#cobblemon:tier_1_poke_balls", 10, 50),
                    PriceRule.of("#cobblemon:tier_2_poke_balls", 5, 100),
                    PriceRule.of("#cobblemon:tier_3_poke_balls", 5, 200),
                    PriceRule.of("#cobblemon:tier_4_poke_balls", 1, 400)));
            return goods;
        }
    }

    /** Seasonings for a rotating snack: between {@code min} and {@code max} drawn from {@code pool}. */
    public static class SeasoningDraw {
        /**
         * With the SnackPrice defaults, one to three seasonings cost 150 + 75 = 225 up to 150 + 3
         * × 75 = 375.
         */
        public List<String> pool = new ArrayList<>(List.of("#cobblemon:berries"));
        public int min = 1;
        public int max = 3;
    }

    /** Snack price: {@code base} plus {@code perSeasoning} for each seasoning. */
    public static class SnackPrice {
        public int base = 150;
        public int perSeasoning = 75;
    }

    /** A rotating prepared-food draw. */
    public static class RotatingSnacks {
        public boolean enabled = true;
        public int count = 2;
        public String base = POKE_SNACK;
        public SeasoningDraw seasonings = new SeasoningDraw();
        public SnackPrice price = new SnackPrice();
        /** Optional processors for drawn snacks. */
        public List<String> processors;
        /** Purchase limit; one per rotation by default. */
        public Limit limit = Limit.perRotation(1);
    }

    /** A prepared snack: a base item with seasonings and optional processors. */
    public static class Snack {
        public String base = POKE_SNACK;
        public List<String> seasonings = new ArrayList<>();
        /**
         * Null when the snack has no processors; Snack.of never sets them.
         */
        public List<String> processors;

        static Snack of(String base, String... seasonings) {
            Snack snack = new Snack();
            snack.base = base;
            // Copies into a mutable list. List.of throws on a null seasoning.
            snack.seasonings = new ArrayList<>(List.of(seasonings));
            return snack;
        }
    }

    /** Price of an item or a {@code "#tag"} for a given count. */
    public static class PriceRule {
        public String item = "";
        public int count = 1;
        public int price = 0;

        /**
         * Null item is never a tag.
         */
        public boolean isTag() {
            return item != null && item.startsWith(Cost.TAG_PREFIX);
        }

        @Nullable
        public ResourceLocation id() {
            if (item == null) {
                return null;
            }
            // Strips the "#" first, so "#cobblemon:berries" parses as cobblemon:berries. tryParse
            // returns null instead of throwing on a malformed id, so callers must handle null.
            return ResourceLocation.tryParse(isTag() ? item.substring(Cost.TAG_PREFIX.length()) : item);
        }

        static PriceRule of(String item, int count, int price) {
            PriceRule rule = new PriceRule();
            rule.item = item;
            rule.count = count;
            rule.price = price;
            return rule;
        }
    }

    /**
     * One ingredient a buy costs. Same {@code "#tag"} convention as
     * {@link PriceRule}: an entry naming a tag matches anything sharing it.
     */
    public static class Cost {
        public String item = "";
        public int count = 1;
        public static final String TAG_PREFIX = "#";

        public boolean isTag() {
            return item != null && item.startsWith(TAG_PREFIX);
        }

        @Nullable
        public ResourceLocation id() {
            if (item == null) {
                return null;
            }
            // Same parsing as PriceRule.id(): "#" removed for tags, and null for a null or
            // malformed id.
            return ResourceLocation.tryParse(isTag() ? item.substring(TAG_PREFIX.length()) : item);
        }

        static Cost of(String item, int count) {
            Cost cost = new Cost();
            cost.item = item;
            cost.count = count;
            return cost;
        }
    }

    /** One offer: an item, a Pokemon, or a prepared snack. */
    public static class Entry {
        // Item entries: id + count.
        public String item;
        /**
         * Null count means one; see stackCount().
         */
        public Integer count;

        // Pokemon entries: a properties string. Present = this entry is a Pokemon.
        public String pokemon;

        // Prepared-food entries: present and pokemon absent = snack entry.
        public Snack snack;

        // Buy price; AUTO_PRICE marks an entry without a set price.
        @JsonAdapter(ShopPriceAdapter.class)
        public int price = 0;

        // Item costs of the offer; null or empty when there are none.
        public List<Cost> cost;

        // Purchase limit, or null.
        public Limit limit;

        // Where this entry was placed; not serialized.
        public transient String tab = "";
        /**
         * Empty strings until placed() sets them.
         */
        public transient String section = "";

        static Entry item(String id, int count, int price) {
            Entry entry = new Entry();
            entry.item = id;
            entry.count = count;
            entry.price = price;
            return entry;
        }

        static Entry pokemon(String properties, int price) {
            Entry entry = new Entry();
            entry.pokemon = properties;
            entry.price = price;
            return entry;
        }

        static Entry snack(Snack snack, int price) {
            Entry entry = new Entry();
            entry.snack = snack;
            entry.price = price;
            return entry;
        }

        /** A Safari Ticket traded for {@code count} of {@code item}. */
        static Entry ticketTrade(String item, int count) {
            // The customer receives one ticket at price 0 and pays with the items in cost. For
            // example, 16 of anything tagged apricorns buys one ticket, once per rotation.
            Entry entry = item(TICKET_ITEM, 1, 0);
            entry.cost = new ArrayList<>(List.of(Cost.of(item, count)));
            entry.limit = Limit.perRotation(TRADE_LIMIT);
            return entry;
        }

        /**
         * Sets the limit on this entry and returns it; no copy is made. Passing null clears the
         * limit.
         */
        Entry withLimit(Limit offerLimit) {
            limit = offerLimit;
            return this;
        }

        public static Entry drawnItem(String id, int count, int price, @Nullable Limit limit, String tab, String section) {
            // A null limit leaves the drawn item without a purchase limit.
            return item(id, count, price).withLimit(limit).placed(tab, section);
        }

        public static Entry drawnPokemon(String properties, int price, @Nullable Limit limit, String tab, String section) {
            return pokemon(properties, price).withLimit(limit).placed(tab, section);
        }

        public static Entry drawnSnack(Snack snack, int price, @Nullable Limit limit, String tab, String section) {
            return snack(snack, price).withLimit(limit).placed(tab, section);
        }

        /**
         * Mutates this entry and returns it, so the factories below can chain.
         */
        public Entry placed(String tabId, String sectionName) {
            tab = tabId;
            section = sectionName;
            return this;
        }

        public boolean hasCost() {
            return cost != null && !cost.isEmpty();
        }

        /** Sentinel price of an entry without a set price. */
        public static final int AUTO_PRICE = -1;

        /**
         * AUTO_PRICE is -1, so a real price of -1 cannot be told apart from it.
         */
        public boolean hasAutoPrice() {
            return price == AUTO_PRICE;
        }

        public boolean isPokemon() {
            return pokemon != null;
        }

        public boolean isSnack() {
            // An entry with both pokemon and snack set is a Pokemon entry, never a snack.
            return snack != null && pokemon == null;
        }

        public int stackCount() {
            return count == null ? 1 : count;
        }

        /** A copy with a different buy price. */
        public Entry withPrice(int resolvedPrice) {
            Entry copy = new Entry();
            copy.item = item;
            copy.count = count;
            copy.pokemon = pokemon;
            copy.snack = snack;
            copy.price = resolvedPrice;
            copy.cost = cost;
            copy.limit = limit;
            copy.tab = tab;
            copy.section = section;
            return copy;
        }
    }
}
