/*
 * Loads, migrates, checks and indexes the Safari shop configuration stored in the JSON file
 * handled by a JsonConfigFile. When the file is read, migrateTree first edits the raw JSON tree:
 * it renames the old rotating key and turns the flat, entry-based layout into the per-tab layout.
 * load then runs validate, which repairs or drops bad values in place and rewrites the file only
 * when something changed. Finally load lists every tab and section as a ShelfRef and tags each
 * fixed offer with where it sits. The results go into static fields that get, shelves, limitOf and
 * tabIndex read, so until load runs they see only an empty default config.
 */
package dev.telvitor.common.cobblemonsafari.config;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SafariShopConfigManager {

    private static final String FILE_NAME = "cobblemon_safari/shop.json";
    /**
     * Upper bound for the item count of a single cost; validateCost clamps each cost count into
     * 1..576.
     */
    private static final int MAX_COST_COUNT = 576;
    /**
     * cooldownHours values above this are clamped down to it by validateLimit.
     */
    private static final int MAX_COOLDOWN_HOURS = 8760; // 1 año
    /**
     * validate stamps every parsed config with this version, so a file holding any other number is
     * marked corrected and written back.
     */
    public static final int CURRENT_VERSION = 4;
    /** Las configs anteriores a esta versión reciben el canje de fósiles al migrar. */
    private static final int FOSSIL_TRADE_VERSION = 2;
    /**
     * Caps the count of rotating Pokémon, rotating goods and rotating snacks; each is clamped into
     * 0..MAX_ROTATING.
     */
    private static final int MAX_ROTATING = 32;
    /**
     * Caps maxPerRotation for each special category in validateRotatingPokemon.
     */
    private static final int MAX_PER_CATEGORY = 8;
    /**
     * Caps stack sizes, both for fixed item offers and for rotating price rules; the lower bound
     * is 1.
     */
    private static final int MAX_COUNT = 64;
    /**
     * Caps the seasonings of a fixed dish and the min/max range of the rotating seasoning draw.
     */
    private static final int MAX_SEASONINGS = 3;
    /**
     * Caps the level range of rotating Pokémon; the lower bound is 1.
     */
    private static final int MAX_LEVEL = 100;
    /**
     * suggestedTab sends an old entry whose item path ends with this suffix to the "balls" tab.
     */
    private static final String BALL_SUFFIX = "_ball";

    /**
     * Binds the file path, the typed class, a factory for a default config and the tree migration
     * hook run on the raw JSON.
     */
    private static final JsonConfigFile<SafariShopConfig> FILE = new JsonConfigFile<>(
            FILE_NAME, SafariShopConfig.class, SafariShopConfig::new,
            SafariShopConfigManager::migrateTree);

    private SafariShopConfigManager() {}

    /** Una tienda de la config (pestaña o sección): id de la pestaña, nombre de la
     *  sección ("" para la propia pestaña) y su contenido. */
    public record ShelfRef(String tab, String section, SafariShopConfig.Shelf shelf) {}

    /**
     * Replaced as a whole by load, and only after validation and flattening are done; readers keep
     * seeing the previous object until then.
     */
    private static SafariShopConfig config = new SafariShopConfig();
    /**
     * Starts empty; load replaces it with an unmodifiable copy, so callers cannot change the list
     * they get from shelves().
     */
    private static List<ShelfRef> shelves = List.of();

    public static void load() {
        // A failed validation never stops the load; validate only reports whether it changed
        // something.
        SafariShopConfig loaded = FILE.read();
        if (validate(loaded)) {
            // The file is rewritten only when a correction was made, so a valid file on disk is
            // left untouched.
            FILE.write(loaded);
        }
        // Se recorren cada pestaña y sus secciones, y se aplanan sus ofertas fijas.
        List<ShelfRef> refs = new ArrayList<>();
        List<SafariShopConfig.Entry> flat = new ArrayList<>();
        for (SafariShopConfig.Tab tab : loaded.tabs) {
            // The tab itself is listed first with section "", then its sections in order. For tab
            // "cooking" with sections "prepared" and "ingredients", refs get ("cooking",""),
            // ("cooking","prepared"), ("cooking","ingredients").
            refs.add(new ShelfRef(tab.id, "", tab));
            if (tab.sections != null) {
                for (SafariShopConfig.Section section : tab.sections) {
                    refs.add(new ShelfRef(tab.id, section.name, section));
                }
            }
        }
        for (ShelfRef ref : refs) {
            // fixed cannot be null here, because validateShelf replaced any null list with an
            // empty one.
            for (SafariShopConfig.Entry entry : ref.shelf().fixed) {
                flat.add(entry.placed(ref.tab(), ref.section()));
            }
        }
        // entries is rebuilt on every load from the shelves, so whatever the parsed file held
        // under that name is overwritten.
        loaded.entries = flat;
        shelves = List.copyOf(refs);
        config = loaded;
    }

    public static SafariShopConfig get() {
        return config;
    }

    public static List<ShelfRef> shelves() {
        return shelves;
    }

    /** Tope de la entrada o, si no tiene, el tope por defecto. */
    public static SafariShopConfig.Limit limitOf(SafariShopConfig.Entry entry) {
        // defaults is never null after validate, but defaults.limit can be, so callers may still
        // get null when neither level sets a limit.
        return entry.limit != null ? entry.limit : config.defaults.limit;
    }

    /** Migra por estructura JSON antes del parseo tipado: convierte el layout por
     *  entradas planas al layout por pestaña. */
    private static void migrateTree(String fileName, JsonObject root) {
        // This rename runs on every read, before the layout check, so it applies to files that are
        // already in the per-tab layout too.
        new ConfigTreeMigration(fileName, root).move("rotating", "rotatingPokemon");
        // Only a flat layout has top-level entries or rotatingPokemon; a file that only has tabs
        // returns here unchanged.
        if (!root.has("entries") && !root.has("rotatingPokemon")) return;
        // A file with no configVersion counts as version 1, so files written before versioning
        // still get the fossil trade.
        int version = root.has("configVersion") ? root.get("configVersion").getAsInt() : 1;
        // Las configs antiguas reciben el canje de fósiles si aún no lo tienen.
        if (version < FOSSIL_TRADE_VERSION && root.get("entries") instanceof JsonArray entries
                && !tradesFossils(entries)) {
            // The default fossil trade is added to the flat array as JSON, so convertToV4 places
            // it in a tab like any other old entry.
            entries.add(GSON.toJsonTree(SafariShopConfig.fossilTrade()));
        }
        // Runs for every flat file whatever its version; only the fossil trade above depends on
        // the version.
        convertToV4(fileName, root);
    }

    /**
     * Plain Gson, used to turn default objects built in code into JSON trees during migration.
     */
    private static final Gson GSON = new Gson();

    /** Si alguna entrada ya cuesta fósiles (#cobblemon:fossils), para no duplicar
     *  el canje al migrar. */
    private static boolean tradesFossils(JsonArray entries) {
        // Elements that are not objects, and entries without a cost array, are skipped; the fossil
        // tag must match the string exactly.
        for (JsonElement element : entries) {
            if (!(element instanceof JsonObject entry)) continue;
            if (!(entry.get("cost") instanceof JsonArray costs)) continue;
            for (JsonElement cost : costs) {
                if (cost instanceof JsonObject c && c.has("item")
                        && "#cobblemon:fossils".equals(c.get("item").getAsString())) return true;
            }
        }
        return false;
    }

    /** Layout plano → por pestaña (v4). */
    private static void convertToV4(String fileName, JsonObject root) {
        // Keyed by tab id in file order. putIfAbsent keeps the first tab when an id repeats, and
        // elements without an id are dropped.
        Map<String, JsonObject> tabs = new java.util.LinkedHashMap<>();
        if (root.get("tabs") instanceof JsonArray old) {
            for (JsonElement element : old) {
                if (element instanceof JsonObject tab && tab.has("id"))
                    tabs.putIfAbsent(tab.get("id").getAsString(), tab);
            }
        }
        // With no usable tabs, the default tabs are copied with only id, name and icon, so the old
        // entries have somewhere to go.
        if (tabs.isEmpty()) {
            for (SafariShopConfig.Tab tab : SafariShopConfig.defaultTabs()) {
                JsonObject bare = new JsonObject();
                bare.addProperty("id", tab.id);
                bare.addProperty("name", tab.name);
                bare.addProperty("icon", tab.icon);
                tabs.put(tab.id, bare);
            }
        }
        // First key in insertion order; it is the fallback for entries, rotating blocks and goods
        // whose tab is unknown.
        String firstTab = tabs.keySet().iterator().next();

        if (root.get("entries") instanceof JsonArray entries) {
            for (JsonElement element : entries) {
                if (!(element instanceof JsonObject old)) continue;
                // Edits go to a copy, and the old array is removed from the root at the end
                // anyway.
                JsonObject entry = old.deepCopy();
                // Type defaults to "item" and tab to ""; both keys are removed because the per-tab
                // layout has no such fields.
                String type = string(entry.remove("type"), "item");
                String tab = string(entry.remove("tab"), "");
                if (!tabs.containsKey(tab)) {
                    // Pestaña desconocida: la sugerida por el tipo de entrada o la primera.
                    String suggested = suggestedTab(type, string(entry.get("item"), ""));
                    // For example, an entry with item "cobblemon:great_ball" and no tab goes to
                    // "balls" if that tab exists, otherwise to the first tab.
                    tab = tabs.containsKey(suggested) ? suggested : firstTab;
                }
                // The old flat fields limitPerRotation and cooldownHours become limit.max and
                // limit.cooldownHours. JSON nulls are dropped, and limit is added only when one of
                // them is present, so other entries keep falling back to the default limit through
                // limitOf.
                JsonObject limit = new JsonObject();
                JsonElement perRotation = entry.remove("limitPerRotation");
                if (perRotation != null && !perRotation.isJsonNull()) limit.add("max", perRotation);
                JsonElement cooldown = entry.remove("cooldownHours");
                if (cooldown != null && !cooldown.isJsonNull()) limit.add("cooldownHours", cooldown);
                if (limit.size() > 0) entry.add("limit", limit);
                if ("pokemon".equals(type)) {
                    // El validador lo habría expulsado: un pokémon no tiene item.
                    entry.remove("item");
                    entry.remove("count");
                }
                // fixedOf creates the tab's fixed array if it is missing, so the entries of a tab
                // keep their old relative order.
                fixedOf(tabs.get(tab)).add(entry);
            }
        }
        if (root.get("rotatingPokemon") instanceof JsonObject rotating) {
            // The tab key is read but left on the old object; convertRotatingPokemon builds a
            // fresh object, so the key does not carry over.
            String tab = string(rotating.get("tab"), "pokemon");
            tabs.getOrDefault(tab, tabs.get(firstTab))
                    .add("rotatingPokemon", convertRotatingPokemon(rotating));
        }
        // rotatingItems/rotatingBalls se mueven enteros a su pestaña; si esa
        // pestaña ya tiene rotatingItems, se descartan.
        moveGoods(fileName, root, "rotatingItems", "items", tabs, firstTab);
        moveGoods(fileName, root, "rotatingBalls", "balls", tabs, firstTab);

        JsonObject cooking = tabs.get("cooking");
        // The sections check makes this conversion happen once; a cooking tab that already has
        // sections is left as it is.
        if (cooking != null && !cooking.has("sections")) {
            // Las ofertas fijas de cocina pasan a una sección "ingredients" y se
            // añade delante la sección de platos preparados.
            JsonObject ingredients = new JsonObject();
            ingredients.addProperty("name", "ingredients");
            ingredients.add("fixed", fixedOf(cooking));
            // The old array now belongs to the ingredients section, so the tab gets a new empty
            // one instead of sharing that array.
            cooking.add("fixed", new JsonArray());
            JsonArray sections = new JsonArray();
            sections.add(GSON.toJsonTree(SafariShopConfig.preparedSection()));
            sections.add(ingredients);
            cooking.add("sections", sections);
        }

        // The rebuilt tabs replace the old tabs array in insertion order.
        JsonArray out = new JsonArray();
        tabs.values().forEach(out::add);
        root.add("tabs", out);
        // With the flat keys gone, the next read returns early at the layout check, so the
        // conversion is not applied twice.
        root.remove("entries");
        root.remove("rotatingPokemon");
        root.remove("rotatingItems");
        root.remove("rotatingBalls");
        CobblemonSafari.LOGGER.info("{}: converted to the layout by tab (shop version {})",
                fileName, CURRENT_VERSION);
    }

    /**
     * Returns the tab's fixed array. If it is missing or is not an array, a new empty one is
     * attached in its place and returned.
     */
    private static JsonArray fixedOf(JsonObject tab) {
        if (tab.get("fixed") instanceof JsonArray fixed) return fixed;
        JsonArray created = new JsonArray();
        tab.add("fixed", created);
        return created;
    }

    private static void moveGoods(String fileName, JsonObject root, String key,
                                  String defaultTab, Map<String, JsonObject> tabs, String firstTab) {
        // The goods object is moved whole, with only its tab key removed; a tab missing from the
        // map falls back to the first tab.
        if (!(root.get(key) instanceof JsonObject goods)) return;
        String tabId = string(goods.remove("tab"), defaultTab);
        JsonObject tab = tabs.getOrDefault(tabId, tabs.get(firstTab));
        // A tab holds at most one rotatingItems block; a second one aimed at the same tab is
        // logged and discarded.
        if (tab.has("rotatingItems")) {
            CobblemonSafari.LOGGER.warn("{}: {} and another random items section share the tab '{}'; {} dropped",
                    fileName, key, tabId, key);
            return;
        }
        tab.add("rotatingItems", goods);
    }

    /** rotatingPokemon antiguo → nuevo formato, con los valores por defecto donde
     *  falten. */
    private static JsonObject convertRotatingPokemon(JsonObject old) {
        // Starts from the defaults of the new format and overrides only the keys that the old
        // object has.
        SafariShopConfig.RotatingPokemon converted = new SafariShopConfig.RotatingPokemon();
        if (old.has("enabled")) converted.enabled = old.get("enabled").getAsBoolean();
        if (old.has("count")) converted.count = old.get("count").getAsInt();
        // The old rarity list becomes one allowed flag per rarity. With no list, common, uncommon
        // and rare are allowed and ultra-rare is not; ["rare","ultra-rare"] allows only rare and
        // ultraRare.
        Set<String> allowed = new HashSet<>();
        if (old.get("rarities") instanceof JsonArray rarities) {
            rarities.forEach(value -> allowed.add(value.getAsString()));
        } else {
            allowed.addAll(List.of("common", "uncommon", "rare"));
        }
        var r = converted.rarities;
        r.common.allowed = allowed.contains("common");
        r.uncommon.allowed = allowed.contains("uncommon");
        r.rare.allowed = allowed.contains("rare");
        r.ultraRare.allowed = allowed.contains("ultra-rare");
        // intOr keeps the default price when the old key is missing or null.
        r.common.price = intOr(old, "commonPrice", r.common.price);
        r.uncommon.price = intOr(old, "uncommonPrice", r.uncommon.price);
        r.rare.price = intOr(old, "rarePrice", r.rare.price);
        r.ultraRare.price = intOr(old, "ultraRarePrice", r.ultraRare.price);
        // One old flag drives legendary, mythical and ultra beast together, and false is used when
        // it is absent; paradox keeps its default.
        boolean specials = old.has("allowSpecialSpecies") && old.get("allowSpecialSpecies").getAsBoolean();
        converted.categories.legendary.allowed = specials;
        converted.categories.mythical.allowed = specials;
        converted.categories.ultraBeast.allowed = specials;
        if (old.has("excludeSpecials")) converted.excludeFeatured = old.get("excludeSpecials").getAsBoolean();
        if (old.get("excludedSpecies") instanceof JsonArray excluded) {
            excluded.forEach(value -> converted.excludeList.add(value.getAsString()));
        }
        // Serialized from the typed object, so every field of the new format appears in the
        // output, including untouched defaults.
        return GSON.toJsonTree(converted).getAsJsonObject();
    }

    /** La pestaña donde cae una entrada suelta de la versión anterior. */
    private static String suggestedTab(String type, String item) {
        // Pokémon go to "pokemon" and the safari ticket to "tickets". Ids whose path ends in
        // "_ball" go to "balls", for example "cobblemon:great_ball". Everything else goes to
        // "items", including ids that do not parse.
        if ("pokemon".equals(type)) return "pokemon";
        if ("cobblemon_safari:safari_ticket".equals(item)) return "tickets";
        ResourceLocation id = ResourceLocation.tryParse(item);
        return id != null && id.getPath().endsWith(BALL_SUFFIX) ? "balls" : "items";
    }

    private static String string(JsonElement element, String fallback) {
        // A missing key and a JSON null both give the fallback.
        return element == null || element.isJsonNull() ? fallback : element.getAsString();
    }

    private static int intOr(JsonObject object, String key, int fallback) {
        // Like string, but for integers: a missing or null key gives the fallback.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : fallback;
    }

    /** Corrige o elimina los valores inválidos. Devuelve true si corrigió. */
    private static boolean validate(SafariShopConfig c) {
        // Each step ORs its result into corrected, so a single fix anywhere makes load rewrite the
        // file.
        boolean corrected = false;
        if (c.configVersion != CURRENT_VERSION) {
            // A migrated file still has its old configVersion in the JSON, so this check also
            // makes the migrated layout get written back to disk.
            c.configVersion = CURRENT_VERSION;
            corrected = true;
        }
        if (c.defaults == null) {
            c.defaults = new SafariShopConfig.Defaults();
            corrected = true;
        }
        // A missing default limit is allowed and stays null; it is only checked when present.
        if (c.defaults.limit != null) corrected |= validateLimit(c.defaults.limit);

        if (c.tabs == null || c.tabs.isEmpty()) {
            c.tabs = SafariShopConfig.defaultTabs();
            corrected = true;
        }
        // Runs before the loop below, so every tab there is non-null and has a unique, non-blank
        // id.
        corrected |= validateTabs(c);

        for (SafariShopConfig.Tab tab : c.tabs) {
            corrected |= validateShelf(tab, "tab '" + tab.id + "'");
            // Tabs without sections are valid; load also skips a null sections list.
            if (tab.sections == null) continue;
            Set<String> names = new HashSet<>();
            int before = tab.sections.size();
            // Null sections are dropped, and a drop counts as a correction.
            tab.sections.removeIf(section -> section == null);
            corrected |= tab.sections.size() != before;
            for (SafariShopConfig.Section section : tab.sections) {
                // Null sections are removed first. A blank or repeated name becomes "section N",
                // with N the first free number from one past the count of names seen so far.
                // Example: names "a", "a" make the second one "section 2". The new name is recorded
                // so later repeats of it are caught.
                if (section.name == null || section.name.isBlank() || !names.add(section.name)) {
                    int n = names.size() + 1;
                    while (names.contains("section " + n)) n++;
                    String fixedName = "section " + n;
                    CobblemonSafari.LOGGER.warn("Shop tab '{}' has a section with no name or a repeated one; named '{}'",
                            tab.id, fixedName);
                    section.name = fixedName;
                    names.add(fixedName);
                    corrected = true;
                }
                // The where text names the tab and section in log messages.
                corrected |= validateShelf(section, "section '" + section.name + "' of tab '" + tab.id + "'");
            }
        }
        return corrected;
    }

    /**
     * Drops null tabs and tabs with a blank or repeated id, keeping the first of each id, and
     * turns a null name or icon into "". For ids "a", "", "a", "b" the kept tabs are "a" and "b".
     * An empty result falls back to the default tabs, and more than 64 tabs are cut to the first
     * 64.
     */
    private static boolean validateTabs(SafariShopConfig c) {
        boolean corrected = false;
        Set<String> seen = new HashSet<>();
        List<SafariShopConfig.Tab> kept = new ArrayList<>();
        for (SafariShopConfig.Tab tab : c.tabs) {
            if (tab == null || tab.id == null || tab.id.isBlank() || !seen.add(tab.id)) {
                CobblemonSafari.LOGGER.warn("Removing a shop tab with no id or a duplicate id: {}",
                        tab == null ? null : tab.id);
                corrected = true;
                continue;
            }
            if (tab.name == null) {
                tab.name = "";
                corrected = true;
            }
            if (tab.icon == null) {
                tab.icon = "";
                corrected = true;
            }
            kept.add(tab);
        }
        if (kept.isEmpty()) {
            kept = SafariShopConfig.defaultTabs();
            corrected = true;
        }
        if (kept.size() > 64) {
            CobblemonSafari.LOGGER.warn("The shop has {} tabs; only the first {} are kept", kept.size(), 64);
            // Copied into a new list so that kept is not a view of the longer list.
            kept = new ArrayList<>(kept.subList(0, 64));
            corrected = true;
        }
        c.tabs = kept;
        return corrected;
    }

    /**
     * Rebuilds the fixed list without nulls and without offers that validateEntry rejects, then
     * checks each rotating block that is present.
     */
    private static boolean validateShelf(SafariShopConfig.Shelf shelf, String where) {
        boolean corrected = false;
        if (shelf.fixed == null) {
            shelf.fixed = new ArrayList<>();
            corrected = true;
        }
        List<SafariShopConfig.Entry> kept = new ArrayList<>();
        for (SafariShopConfig.Entry entry : shelf.fixed) {
            if (entry == null) {
                corrected = true;
                continue;
            }
            // Three states: null means drop the offer, true means it was corrected, false means it
            // was left as is.
            Boolean result = validateEntry(entry, where);
            if (result == null) {
                // Oferta inválida: se quita.
                corrected = true;
                continue;
            }
            corrected |= result;
            kept.add(entry);
        }
        // The new list replaces the old one even when nothing was removed.
        shelf.fixed = kept;

        if (shelf.rotatingPokemon != null) corrected |= validateRotatingPokemon(shelf.rotatingPokemon, where);
        if (shelf.rotatingItems != null) corrected |= validateGoods(shelf.rotatingItems, where);
        if (shelf.rotatingSnacks != null) corrected |= validateSnacks(shelf.rotatingSnacks, where);
        return corrected;
    }

    /** Una oferta fija vende UN producto: un pokémon, un ítem o un plato.
     *  Devuelve null si hay que quitarla; si no, true si corrigió. */
    private static Boolean validateEntry(SafariShopConfig.Entry entry, String where) {
        boolean corrected = false;
        // An offer must set exactly one of item, pokemon and snack. An item plus a snack gives 2
        // and none gives 0, and both cases are removed.
        int kinds = (entry.item != null ? 1 : 0) + (entry.pokemon != null ? 1 : 0)
                + (entry.snack != null ? 1 : 0);
        if (kinds != 1) {
            CobblemonSafari.LOGGER.warn("Removing a shop offer in {} that sells {} things at once (item, pokemon, snack)",
                    where, kinds);
            return null;
        }
        // A negative price becomes 0 unless the entry reports an auto price. An auto price is then
        // accepted only for Pokémon offers.
        if (entry.price < 0 && !entry.hasAutoPrice()) {
            CobblemonSafari.LOGGER.warn("Shop offer in {} with a negative price set to 0", where);
            entry.price = 0;
            corrected = true;
        }
        if (entry.hasAutoPrice() && !entry.isPokemon()) {
            CobblemonSafari.LOGGER.warn("Removing a shop offer in {}: \"auto\" prices Pokémon only", where);
            return null;
        }
        if (entry.isPokemon()) {
            if (entry.pokemon.isBlank()) {
                CobblemonSafari.LOGGER.warn("Removing a shop Pokémon offer in {} with no properties", where);
                return null;
            }
            // Pokémon offers carry no count, so any count that is set is cleared.
            if (entry.count != null) {
                entry.count = null;
                corrected = true;
            }
        } else {
            // The item id only has to parse here; whether it is registered is checked separately
            // by itemExists.
            if (entry.item != null && ResourceLocation.tryParse(entry.item) == null) {
                CobblemonSafari.LOGGER.warn("Removing a shop offer in {} with an invalid item id '{}'",
                        where, entry.item);
                return null;
            }
            if (entry.snack != null) {
                Boolean snack = validateSnack(entry.snack, where);
                // A dish whose base is invalid removes the whole offer.
                if (snack == null) return null;
                corrected |= snack;
            }
            // A count that is set is clamped into 1..64, so 0 becomes 1 and 100 becomes 64; a null
            // count is left alone.
            if (entry.count != null && (entry.count < 1 || entry.count > MAX_COUNT)) {
                entry.count = Math.max(1, Math.min(MAX_COUNT, entry.count));
                corrected = true;
            }
        }
        // Cost and limit are checked for every kind of offer that survives the checks above.
        corrected |= validateCost(entry, where);
        if (entry.limit != null) corrected |= validateLimit(entry.limit);
        return corrected;
    }

    /** Un plato: base y condimentos con id válido, como mucho MAX_SEASONINGS
     *  condimentos. Base inválida → null (se quita). */
    private static Boolean validateSnack(SafariShopConfig.Snack snack, String where) {
        if (snack.base == null || ResourceLocation.tryParse(snack.base) == null) {
            CobblemonSafari.LOGGER.warn("Removing a dish in {} with an invalid base '{}'", where, snack.base);
            return null;
        }
        boolean corrected = false;
        if (snack.seasonings == null) {
            snack.seasonings = new ArrayList<>();
            corrected = true;
        }
        // Invalid ids are removed before the list is cut, so the seasonings that remain are all
        // valid. With five valid ids, the first three are kept.
        if (snack.seasonings.removeIf(id -> id == null || ResourceLocation.tryParse(id) == null)) {
            CobblemonSafari.LOGGER.warn("Removed invalid seasoning ids from a dish in {}", where);
            corrected = true;
        }
        if (snack.seasonings.size() > MAX_SEASONINGS) {
            snack.seasonings = new ArrayList<>(snack.seasonings.subList(0, MAX_SEASONINGS));
            CobblemonSafari.LOGGER.warn("A dish in {} had more than {} seasonings; the rest dropped",
                    where, MAX_SEASONINGS);
            corrected = true;
        }
        return corrected;
    }

    /** Costes con id real: los inválidos se quitan. Devuelve true si corrigió. */
    private static boolean validateCost(SafariShopConfig.Entry entry, String where) {
        // A null cost list is valid and is left null.
        if (entry.cost == null) return false;
        boolean corrected = false;
        int before = entry.cost.size();
        // Invalid costs are removed before the cap of 16, so up to 16 valid costs remain.
        entry.cost.removeIf(cost -> cost == null || cost.id() == null);
        if (entry.cost.size() != before) {
            CobblemonSafari.LOGGER.warn("Removed invalid costs from a shop offer in {}", where);
            corrected = true;
        }
        if (entry.cost.size() > 16) {
            CobblemonSafari.LOGGER.warn("A shop offer in {} has {} costs; only the first {} are kept",
                    where, entry.cost.size(), 16);
            entry.cost = new ArrayList<>(entry.cost.subList(0, 16));
            corrected = true;
        }
        for (SafariShopConfig.Cost cost : entry.cost) {
            // Each count is clamped into 1..MAX_COST_COUNT, so 0 becomes 1 and 1000 becomes 576.
            int count = Math.max(1, Math.min(MAX_COST_COUNT, cost.count));
            if (count != cost.count) {
                cost.count = count;
                corrected = true;
            }
        }
        if (entry.cost.isEmpty()) {
            // An empty list becomes null, so an empty cost list and a missing one mean the same
            // thing.
            entry.cost = null;
            corrected = true;
        }
        return corrected;
    }

    private static boolean validateLimit(SafariShopConfig.Limit limit) {
        boolean corrected = false;
        // A negative max becomes 0.
        if (limit.max != null && limit.max < 0) {
            limit.max = 0;
            corrected = true;
        }
        if (limit.cooldownHours != null) {
            // A cooldown of zero or less becomes null, meaning none, and one above a year is
            // clamped: -5 gives null and 10000 gives 8760. Objects.equals compares the boxed
            // values, including null.
            Integer hours = limit.cooldownHours <= 0 ? null
                    : Integer.valueOf(Math.min(MAX_COOLDOWN_HOURS, limit.cooldownHours));
            if (!Objects.equals(hours, limit.cooldownHours)) {
                limit.cooldownHours = hours;
                corrected = true;
            }
        }
        return corrected;
    }

    private static boolean validateRotatingPokemon(SafariShopConfig.RotatingPokemon r, String where) {
        boolean corrected = false;
        // Count is clamped into 0..MAX_ROTATING.
        int count = Math.max(0, Math.min(MAX_ROTATING, r.count));
        if (count != r.count) {
            r.count = count;
            corrected = true;
        }
        if (r.rarities == null) {
            r.rarities = new SafariShopConfig.Rarities();
            corrected = true;
        }
        // Missing rarity rules are filled from a fresh Rarities instance, so each rule gets its
        // own default object.
        var defaults = new SafariShopConfig.Rarities();
        if (r.rarities.common == null) {
            r.rarities.common = defaults.common;
            corrected = true;
        }
        if (r.rarities.uncommon == null) {
            r.rarities.uncommon = defaults.uncommon;
            corrected = true;
        }
        if (r.rarities.rare == null) {
            r.rarities.rare = defaults.rare;
            corrected = true;
        }
        if (r.rarities.ultraRare == null) {
            r.rarities.ultraRare = defaults.ultraRare;
            corrected = true;
        }
        // Precios y pesos negativos se suben a 0.
        for (SafariShopConfig.RarityRule rule : List.of(r.rarities.common, r.rarities.uncommon,
                r.rarities.rare, r.rarities.ultraRare)) {
            if (rule.price < 0 || rule.weight < 0) {
                rule.price = Math.max(0, rule.price);
                rule.weight = Math.max(0, rule.weight);
                corrected = true;
            }
        }

        if (r.categories == null) {
            r.categories = new SafariShopConfig.Categories();
            corrected = true;
        }
        // Missing category rules are filled the same way, from a fresh Categories instance.
        var categoryDefaults = new SafariShopConfig.Categories();
        if (r.categories.legendary == null) {
            r.categories.legendary = categoryDefaults.legendary;
            corrected = true;
        }
        if (r.categories.mythical == null) {
            r.categories.mythical = categoryDefaults.mythical;
            corrected = true;
        }
        if (r.categories.ultraBeast == null) {
            r.categories.ultraBeast = categoryDefaults.ultraBeast;
            corrected = true;
        }
        if (r.categories.paradox == null) {
            r.categories.paradox = categoryDefaults.paradox;
            corrected = true;
        }
        for (SafariShopConfig.CategoryRule rule : List.of(r.categories.legendary,
                r.categories.mythical, r.categories.ultraBeast, r.categories.paradox)) {
            // maxPerRotation is clamped into 0..MAX_PER_CATEGORY, and a negative price is raised
            // to 0.
            int max = Math.max(0, Math.min(MAX_PER_CATEGORY, rule.maxPerRotation));
            if (rule.price < 0 || max != rule.maxPerRotation) {
                rule.price = Math.max(0, rule.price);
                rule.maxPerRotation = max;
                corrected = true;
            }
            if (rule.limit != null) corrected |= validateLimit(rule.limit);
        }

        if (r.level == null) {
            r.level = new SafariShopConfig.Level();
            corrected = true;
        }
        // Only "spawn" and "range" are accepted; anything else, including null, becomes "spawn".
        if (!"spawn".equals(r.level.mode) && !"range".equals(r.level.mode)) {
            CobblemonSafari.LOGGER.warn("Unknown level mode '{}' in {}; using '{}'",
                    r.level.mode, where, "spawn");
            r.level.mode = "spawn";
            corrected = true;
        }
        // min is clamped into 1..100 first and max into min..100, so min never exceeds max. min 50
        // with max 20 gives max 50; min 0 with max 150 gives 1 and 100.
        int min = Math.max(1, Math.min(MAX_LEVEL, r.level.min));
        int max = Math.max(min, Math.min(MAX_LEVEL, r.level.max));
        if (min != r.level.min || max != r.level.max) {
            r.level.min = min;
            r.level.max = max;
            corrected = true;
        }

        if (r.modifiers == null) {
            r.modifiers = new SafariShopConfig.Modifiers();
            corrected = true;
        }
        // shinyChance is clamped into 0..1 and the price multiplier is kept at 0 or more.
        double chance = Math.max(0.0D, Math.min(1.0D, r.modifiers.shinyChance));
        double multiplier = Math.max(0.0D, r.modifiers.shinyPriceMultiplier);
        if (chance != r.modifiers.shinyChance || multiplier != r.modifiers.shinyPriceMultiplier) {
            r.modifiers.shinyChance = chance;
            r.modifiers.shinyPriceMultiplier = multiplier;
            corrected = true;
        }
        if (r.excludeList == null) {
            r.excludeList = new ArrayList<>();
            corrected = true;
        }
        if (r.limit != null) corrected |= validateLimit(r.limit);
        return corrected;
    }

    private static boolean validateGoods(SafariShopConfig.RotatingGoods g, String where) {
        boolean corrected = false;
        // Count is clamped into 0..MAX_ROTATING, and each null list becomes empty so the checks
        // below can run.
        int count = Math.max(0, Math.min(MAX_ROTATING, g.count));
        if (count != g.count) {
            g.count = count;
            corrected = true;
        }
        if (g.always == null) {
            g.always = new ArrayList<>();
            corrected = true;
        }
        if (g.excluded == null) {
            g.excluded = new ArrayList<>();
            corrected = true;
        }
        if (g.prices == null) {
            g.prices = new ArrayList<>();
            corrected = true;
        }
        if (g.always.removeIf(id -> id == null || ResourceLocation.tryParse(id) == null)) {
            CobblemonSafari.LOGGER.warn("Removed invalid item ids from rotatingItems.always in {}", where);
            corrected = true;
        }
        // Excluded ids may be tags; a leading "#" is stripped before parsing, so
        // "#cobblemon:fossils" is checked as "cobblemon:fossils".
        if (g.excluded.removeIf(id -> id == null
                || ResourceLocation.tryParse(id.startsWith("#") ? id.substring(1) : id) == null)) {
            CobblemonSafari.LOGGER.warn("Removed invalid ids from rotatingItems.excluded in {}", where);
            corrected = true;
        }
        if (g.prices.removeIf(rule -> rule == null || rule.id() == null)) {
            CobblemonSafari.LOGGER.warn("Removed price rules with an invalid item from rotatingItems.prices in {}", where);
            corrected = true;
        }
        // Tamaño de pila entre 1 y MAX_COUNT y precio no negativo.
        for (SafariShopConfig.PriceRule rule : g.prices) {
            int stack = Math.max(1, Math.min(MAX_COUNT, rule.count));
            int price = Math.max(0, rule.price);
            if (stack != rule.count || price != rule.price) {
                rule.count = stack;
                rule.price = price;
                corrected = true;
            }
        }
        if (g.limit != null) corrected |= validateLimit(g.limit);
        return corrected;
    }

    private static boolean validateSnacks(SafariShopConfig.RotatingSnacks s, String where) {
        boolean corrected = false;
        // Count is clamped into 0..MAX_ROTATING.
        int count = Math.max(0, Math.min(MAX_ROTATING, s.count));
        if (count != s.count) {
            s.count = count;
            corrected = true;
        }
        if (s.base == null || ResourceLocation.tryParse(s.base) == null) {
            // An invalid base is replaced rather than removing the block.
            CobblemonSafari.LOGGER.warn("Invalid rotatingSnacks.base '{}' in {}; using a Poké Snack",
                    s.base, where);
            s.base = "cobblemon:poke_snack";
            corrected = true;
        }
        if (s.seasonings == null) {
            s.seasonings = new SafariShopConfig.SeasoningDraw();
            corrected = true;
        }
        // Sin pool se usa la de por defecto.
        if (s.seasonings.pool == null) {
            // Only the pool comes from a fresh SeasoningDraw, so the configured min and max are
            // kept.
            s.seasonings.pool = new SafariShopConfig.SeasoningDraw().pool;
            corrected = true;
        }
        // min is clamped into 0..3 and max into min..3, so min 2 with max 1 gives max 2.
        int min = Math.max(0, Math.min(MAX_SEASONINGS, s.seasonings.min));
        int max = Math.max(min, Math.min(MAX_SEASONINGS, s.seasonings.max));
        if (min != s.seasonings.min || max != s.seasonings.max) {
            s.seasonings.min = min;
            s.seasonings.max = max;
            corrected = true;
        }
        if (s.price == null) {
            s.price = new SafariShopConfig.SnackPrice();
            corrected = true;
        }
        // Negative base or per-seasoning prices are raised to 0.
        if (s.price.base < 0 || s.price.perSeasoning < 0) {
            s.price.base = Math.max(0, s.price.base);
            s.price.perSeasoning = Math.max(0, s.price.perSeasoning);
            corrected = true;
        }
        if (s.limit != null) corrected |= validateLimit(s.limit);
        return corrected;
    }

    /** Índice del tab con ese id (0 si no existe), para el selector de pestañas. */
    public static int tabIndex(String id) {
        // Scans the tabs of the current config in order and returns the first match. An unknown id
        // gives 0, the same as the first tab, so callers cannot tell the two apart.
        List<SafariShopConfig.Tab> tabs = config.tabs;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id.equals(id)) return i;
        }
        return 0;
    }

    /** Un item solo existe si su id es válido y está registrado. */
    public static boolean itemExists(String id) {
        // A null or unparseable id gives false; otherwise the item registry decides, whereas
        // validation only checks that ids parse.
        ResourceLocation location = id == null ? null : ResourceLocation.tryParse(id);
        return location != null && BuiltInRegistries.ITEM.containsKey(location);
    }
}
