/*
 * Loads the Safari server config file, repairs it, and publishes it with a few lookup sets derived
 * from it. Reading goes through a JSON file helper that is given migrateTree, so key renames and
 * moves happen on the raw JSON tree. load then runs the object-level migration and stamps the
 * current version. It next runs validate, which clamps ranges, fills null sections and logs each
 * repair. The file is written back when anything was repaired or the version changed. Only then is
 * the result stored in the static fields read by the accessors, the derived sets rebuilt, and the
 * shop config loaded.
 */
package dev.telvitor.common.cobblemonsafari.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.bounty.BountyKind;
import dev.telvitor.common.cobblemonsafari.reset.ResetMode;
import dev.telvitor.common.cobblemonsafari.spawn.SwarmRules;
import dev.telvitor.common.cobblemonsafari.util.Ticks;
import dev.telvitor.common.cobblemonsafari.worldgen.IslandRelief;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Loads and validates {@code cobblemon_safari/server.json}. Out-of-range values are
 * replaced with a warning instead of failing the load.
 */
public final class SafariConfigManager {

    /**
     * Used both as the path handed to the file helper and as the file name in every log line, so
     * each warning names the file an admin has to edit.
     */
    private static final String FILE_NAME = "cobblemon_safari/server.json";

    /** Upper bound on {@code reset.hour}. */
    private static final int LAST_HOUR = 23;

    /** Bounds of {@code spawnRateMultiplier} and {@code pokemonPerChunkMultiplier}. */
    private static final double MIN_SPAWN_MULTIPLIER = 0.1;
    private static final double MAX_SPAWN_MULTIPLIER = 10.0;

    /** Cap on the gate companion list. */
    private static final int MAX_GATE_COMPANIONS = 8;
    /** Gate wander radius bounds (blocks). */
    private static final int MIN_GATE_ROAM_RADIUS = 3;
    private static final int MAX_GATE_ROAM_RADIUS = 24;

    /** Upper bound on {@code missions.count}. */
    private static final int MAX_BOUNTIES = 8;

    /** Number of special rarities (common, uncommon, rare, ultra rare) used for the slot cap. */
    private static final int SPECIAL_RARITIES = 4;

    /** Current {@code configVersion}; older files are migrated and rewritten on load. */
    public static final int CURRENT_CONFIG_VERSION = 17;

    /**
     * Version that added the fishing missions ({@link BountyKind#FISHING}): older files
     * get them added to {@code missions.allowedKinds}.
     */
    private static final int FISHING_MISSION_VERSION = 6;

    /**
     * Version whose default {@code tickets.loot.sources} replaced the pre-1.3.0 defaults:
     * older files are updated only if they still match those defaults.
     */
    private static final int TICKET_LOOT_VERSION = 5;

    /** Version that moved the shared bounty rewards into the per-kind settings. */
    private static final int BOUNTY_KINDS_VERSION = 4;

    /** Cap on {@code missions.swap.perRotation}. */
    private static final int MAX_BOUNTY_SWAPS = 8;

    /** Highest level a level mission may ask for. */
    private static final int MAX_POKEMON_LEVEL = 100;

    /** Rarities accepted in {@code missions.speciesFilter.rarities}. */
    private static final Set<String> BOUNTY_RARITIES =
            Set.of("common", "uncommon", "rare", "ultra-rare");

    /** Version that split the species rules of {@code spawns} into {@code featured}. */
    private static final int SPLIT_SPECIES_RULES_VERSION = 2;

    /** Version that moved the rest-house cooldown out of {@code escapeRope}. */
    private static final int TRAVEL_SECTION_VERSION = 3;

    public static final int DEFAULT_ROTATION_MINUTES = 240;
    public static final double DEFAULT_CAUGHT_SPECIES_WEIGHT = 0.3;

    /** Default of {@code spawns.snackClearRadius}. */
    public static final int DEFAULT_SNACK_CLEAR_RADIUS = 16;

    /** Cap on {@code spawns.snackClearRadius}. */
    private static final int MAX_SNACK_CLEAR_RADIUS = 32;

    /** Default of {@code spawns.snackDensityMultiplier}. */
    public static final double DEFAULT_SNACK_DENSITY_MULTIPLIER = 1.5;

    /** Bounds of {@code spawns.snackDensityMultiplier}. */
    private static final double MIN_SNACK_DENSITY_MULTIPLIER = 1.0;
    private static final double MAX_SNACK_DENSITY_MULTIPLIER = 4.0;

    /** Defaults and cap of the rest-house travel. */
    public static final int DEFAULT_TRAVEL_COOLDOWN_SECONDS = 30;
    public static final int DEFAULT_TRAVEL_CINEMATIC_SECONDS = 3;
    private static final int MAX_TRAVEL_CINEMATIC_SECONDS = 15;

    /** Cap on {@code balls.loan.count}. */
    private static final int MAX_LOANED_BALLS = 256;
    /** Lower bound on {@code hunt.maxDurationSeconds}. */
    private static final int MIN_DURATION_SECONDS = 1;

    /** Bounds of the swarm weight multiplier and check interval. */
    private static final double MAX_SWARM_MULTIPLIER = 100.0;
    private static final int MIN_SWARM_CHECK_SECONDS = 1;
    private static final int MAX_SWARM_CHECK_SECONDS = 300;

    /** Cap on {@code events.fullMoon.weightMultiplier}. */
    private static final double MAX_FULL_MOON_MULTIPLIER = 20.0;

    /** Bounds of {@link SafariConfig.Downpour}: weight and durations. */
    private static final double MAX_DOWNPOUR_MULTIPLIER = 20.0;
    private static final int MIN_DOWNPOUR_MINUTES = 1;
    /**
     * Both downpour durations share these bounds; the maximum is also pulled up to the
     * already-clamped minimum, so the range never inverts.
     */
    private static final int MAX_DOWNPOUR_MINUTES = 120;

    /** Bounds of {@link SafariConfig.Storm}: altitude above sea level and check interval. */
    private static final int MAX_STORM_ALTITUDE = 256;
    private static final int MIN_STORM_CHECK_SECONDS = 1;
    private static final int MAX_STORM_CHECK_SECONDS = 300;
    /** Cap on {@code events.storm.lightningCooldownSeconds}. */
    private static final int MAX_LIGHTNING_COOLDOWN_SECONDS = 600;

    /** Bounds of {@link SafariConfig.EggNests}. */
    private static final int MIN_NEST_CHECK_SECONDS = 5;
    private static final int MAX_NEST_CHECK_SECONDS = 3600;
    private static final int MIN_NEST_DISTANCE = 8;
    private static final int MAX_NEST_DISTANCE = 96;
    private static final int MIN_NEST_EXCLUSION_RADIUS = 16;
    private static final int MAX_NEST_EXCLUSION_RADIUS = 512;
    private static final int MIN_NEST_MINUTES = 1;
    /**
     * Nest lifetime and hatch time share these minute bounds, so either lands between 1 and 1440
     * after validation.
     */
    private static final int MAX_NEST_MINUTES = 1440;

    /** Cap on {@code reset.maxWaitMinutes}. */
    private static final int MAX_RESET_WAIT_MINUTES = 1440;

    /** Cap on {@code reset.countdownSeconds}. */
    private static final int MAX_RESET_COUNTDOWN_SECONDS = 1800;

    /** Cap on {@code events.eggNests.hatchSpeedMultiplier}. */
    private static final double MAX_HATCH_SPEED_MULTIPLIER = 10.0;

    /** Cap on {@code events.aurora.glowSeconds}. */
    private static final int MAX_AURORA_GLOW_SECONDS = 60;

    /**
     * The supplier builds a fresh default object and migrateTree is the raw-tree hook. Per its own
     * comment, that hook runs before the JSON is bound to SafariConfig, so renamed keys are
     * already in place when the fields are filled.
     */
    private static final JsonConfigFile<SafariConfig> FILE =
            new JsonConfigFile<>(
                    FILE_NAME,
                    SafariConfig.class,
                    SafariConfig::new,
                    SafariConfigManager::migrateTree
            );

    /**
     * Starts as a default instance so get() returns usable values even before the first load. Each
     * load replaces this reference.
     */
    private static SafariConfig config = new SafariConfig();
    /**
     * Derived from the config by rebuildDerived; empty until the first load, then replaced
     * wholesale with an unmodifiable set on every load.
     */
    private static Set<ResourceLocation> allowedBalls = Set.of();
    /**
     * Holds warningsAtSeconds converted to ticks, so callers can compare against a remaining-tick
     * counter without converting each time.
     */
    private static Set<Integer> warningTicks = Set.of();
    private static Set<ResourceLocation> placeableBlocks = Set.of();
    /**
     * Null both before the first load and whenever balls.loan.count is 0 or the id fails to parse.
     */
    @Nullable
    private static ResourceLocation loanedBallItem;

    /**
     * Only static members exist; the private constructor keeps the class from being instantiated.
     */
    private SafariConfigManager() {
    }

    /** Loads the config and derived values. */
    public static void load() {
        // After this call the tree migration has already run, so every legacy key the hook knows
        // about is in its current place.
        SafariConfig loaded = FILE.read();

        // Files from an older version are migrated and always rewritten.
        boolean outdated = loaded.configVersion != CURRENT_CONFIG_VERSION;
        // Runs before the version is overwritten, because migrate decides which steps apply by
        // reading the version found in the file.
        migrate(loaded);
        // Stamping here means a file saved after this load is never migrated again by the
        // version-gated steps.
        loaded.configVersion = CURRENT_CONFIG_VERSION;

        // validate reports whether it repaired anything.
        if (validate(loaded) || outdated) {
            // validate sits on the left of the || so it always runs. With the operands swapped, an
            // outdated file would skip every range check because the || would short-circuit.
            FILE.write(loaded);
        }

        // Published only after validation, so accessors never see an object with null sections or
        // out-of-range values.
        config = loaded;
        // Must follow the assignment above, since rebuildDerived reads the static config field
        // rather than a parameter.
        rebuildDerived();

        // The shop config is reloaded whenever this config is, because reload also goes through
        // load.
        SafariShopConfigManager.load();
    }

    /**
     * Aligns a file loaded from an older version with the current defaults
     * (see {@link #CURRENT_CONFIG_VERSION}).
     */
    private static void migrate(SafariConfig c) {
        // Files older than version 5 still carrying the pre-1.3.0 loot defaults get the current ones.
        if (c.configVersion < TICKET_LOOT_VERSION) {
            // Only files below version 5 are checked. Even then, the sources are replaced only
            // when they still equal the old defaults.
            migrateTicketLoot(c);
        }

        // Files older than version 6 predate the fishing missions: add them to the allowed kinds.
        if (c.configVersion < FISHING_MISSION_VERSION && c.missions != null
                && c.missions.allowedKinds != null
                && !c.missions.allowedKinds.contains(BountyKind.FISHING)) {
            // Adds FISHING only when the list exists and lacks it, so repeated runs add it once; a
            // file with no allowedKinds at all gets its defaults from validateMissions instead.
            c.missions.allowedKinds.add(BountyKind.FISHING);
            CobblemonSafari.LOGGER.info("Added the fishing missions (FISHING) to missions.allowedKinds in {}", FILE_NAME);
        }
    }

    /**
     * Runs on the raw JSON tree before it is mapped onto {@link SafariConfig},
     * moving the keys of older versions to their current place.
     */
    private static void migrateTree(String fileName, JsonObject root) {
        // The wrapper does all the path-based moves, sets and removals on the root object in
        // place, so later steps see the changes made by earlier ones.
        ConfigTreeMigration tree = new ConfigTreeMigration(fileName, root);
        // Only migrateLegacyKeys uses this number; the later moves in this method run for every
        // file and do nothing when their source key is absent.
        int version = tree.version(CURRENT_CONFIG_VERSION);

        // Must run before migrateToSections. It writes under old section names such as bounties
        // and restHouseTravel, which migrateToSections then moves to missions and restHouses.
        migrateLegacyKeys(tree, version);
        // Also renames missions.kinds.featured to special and reward to rewardPoints, which
        // finishes the reward moves started by migrateLegacyKeys.
        migrateToSections(tree);

        // Old swarm files used {@code rarities} as the bucket list, and its categories as
        // plain booleans: lift those to objects without a cap.
        if (tree.get("events.swarm.rarities") instanceof JsonArray) {
            // After this move the array sits in buckets, so the boolean checks below find nothing
            // at the old path for those files.
            tree.move("events.swarm.rarities", "events.swarm.buckets");
        }
        // Only a boolean primitive is converted. An object already in the current shape fails the
        // instanceof test and is left untouched.
        for (String slot : new String[]{"legendary", "mythical", "ultraBeast", "paradox"}) {
            String path = "events.swarm.rarities." + slot;
            if (tree.get(path) instanceof JsonPrimitive flag && flag.isBoolean()) {
                JsonObject converted = new JsonObject();
                converted.addProperty("allowSpawn", flag.getAsBoolean());
                converted.addProperty("maxSpawnPerPokemon", 0);
                // For example, legendary: false becomes {"allowSpawn": false,
                // "maxSpawnPerPokemon": 0}.
                tree.set(path, converted, "a swarm category now has a cap");
            }
        }

        // The aurora trigger lists were renamed.
        tree.move("events.aurora.types", "events.aurora.frozenTypes");
        tree.move("events.aurora.habitats", "events.aurora.frozenHabitats");

        // The storm's rarity weights are fixed now.
        tree.remove("events.storm.weights", "the storm's rarities are fixed");

        // The pause switches moved under {@code hunt.timer}.
        for (String key : new String[]{"pauseWhileOffline", "pauseInRestHouses", "pauseDuringTravel"}) {
            // These moves run after migrateToSections, so a very old pauseTimeWhileOffline first
            // becomes hunt.pauseWhileOffline there and then lands in hunt.timer.pauseWhileOffline
            // here.
            tree.move("hunt." + key, "hunt.timer." + key);
        }
    }

    /** Renames and moves the keys of older versions. */
    private static void migrateLegacyKeys(ConfigTreeMigration tree, int version) {

        // Version 2 split the species rules of {@code spawns} from {@code featured}:
        // copy them so older files keep their rules for the featured spawns.
        if (version < SPLIT_SPECIES_RULES_VERSION
                && tree.get("spawns") instanceof JsonObject spawns) {
            // The rules are added into the featured object obtained here. Existing keys of the
            // same name in featured are overwritten by the copies from spawns.
            JsonObject featured = tree.object("featured");
            for (String name : new String[]{
                    "legendary", "mythical", "ultraBeast", "paradox", "excludedSpecies"}) {
                if (spawns.has(name)) {
                    // Deep copies keep the two sections independent, so a later edit to spawns
                    // cannot change the featured rules through a shared JSON node.
                    featured.add(name, spawns.get(name).deepCopy());
                }
            }
            CobblemonSafari.LOGGER.info(
                    "{}: copied the species rules of spawns to featured (config version {})",
                    FILE_NAME, version);
        }

        // Version 3 moved the rest-house cooldown out of the escape rope.
        if (version < TRAVEL_SECTION_VERSION) {
            // Part of a chain: restHouseTravel.cooldownSeconds is moved again by
            // migrateToSections, into restHouses.travel.cooldownSeconds.
            tree.move("escapeRope.restHouseCooldownSeconds", "restHouseTravel.cooldownSeconds");
        }

        // Runs for every version, so a file at version 3 or later that still carries this key has
        // it dropped rather than moved.
        tree.remove("escapeRope.restHouseCooldownSeconds", "replaced by restHouses.travel.cooldownSeconds");

        // Version 4 gave each mission kind its own reward.
        BountyKinds kindDefaults = new BountyKinds();
        if (version < BOUNTY_KINDS_VERSION) {
            // The featured reward is written under bounties.kinds.featured using the special
            // defaults. migrateToSections later renames that kind to missions.kinds.special.
            moveLegacyReward(tree, "bounties.typeRewardPerCatch", "bounties.kinds.type",
                    kindDefaults.type, "pointsPerCatch");
            moveLegacyReward(tree, "bounties.speciesReward", "bounties.kinds.species",
                    kindDefaults.species, "rewardPoints");
            moveLegacyReward(tree, "bounties.featuredReward", "bounties.kinds.featured",
                    kindDefaults.special, "rewardPoints");
        }

        // The old shared reward keys are dropped.
        for (String name : new String[]{"typeRewardPerCatch", "speciesReward", "featuredReward"}) {
            // Removal runs for every version, so a file at version 4 or later that still has these
            // keys loses them without their values being moved.
            tree.remove("bounties." + name, "replaced by missions.kinds");
        }

        // The flee keys carry no version gate. Each fold step checks whether its source key
        // exists.
        migrateLegacyFlee(tree);
    }

    /**
     * Moves a legacy shared reward into the given field of a mission kind, creating
     * the kind from its defaults if needed. Without a legacy value nothing changes.
     */
    private static void moveLegacyReward(ConfigTreeMigration tree, String from, String kindPath,
                                         Object kindDefaults, String field) {
        // Rewards are looked up at their old flat path under bounties; a file without that key
        // keeps whatever kind object it already has.
        JsonElement reward = tree.get(from);
        if (reward == null) {
            return;
        }
        // Ensures the kind object exists, filled from the given defaults, so a single moved field
        // does not leave the rest of the kind unset.
        tree.objectOr(kindPath, kindDefaults);
        // The copied value replaces only the named field. For example, a legacy speciesReward of
        // 50 becomes bounties.kinds.species.rewardPoints = 50.
        tree.set(kindPath + "." + field, reward.deepCopy(), "from " + from);
        tree.remove(from, "moved into " + kindPath);
    }

    /**
     * Folds the older flee keys ({@code <rarity>Chance}, {@code specialCategories} and
     * {@code rarity.<name>}) into {@code capture.flee.rarities}.
     */
    private static void migrateLegacyFlee(ConfigTreeMigration tree) {
        // Every path below is built from this prefix, so moving the flee section means changing it
        // only here.
        String flee = "capture.flee";

        // For example, capture.flee.ultraRareChance becomes
        // capture.flee.rarities.ultraRare.chance.
        for (String slot : new String[]{"common", "uncommon", "rare", "ultraRare"}) {
            tree.move(flee + "." + slot + "Chance", flee + ".rarities." + slot + ".chance");
        }

        String[] special = new String[]{"legendary", "mythical", "ultraBeast", "paradox"};
        JsonElement specialCategories = tree.get(flee + ".specialCategories");
        // A single legacy specialCategories value is copied into the enabled flag of all four
        // special rarities. Rarities that already have an enabled key keep it.
        if (specialCategories != null) {
            for (String slot : special) {
                if (!tree.has(flee + ".rarities." + slot + ".enabled")) {
                    tree.set(flee + ".rarities." + slot + ".enabled",
                            specialCategories.deepCopy(), "from capture.flee.specialCategories");
                }
            }
            tree.remove(flee + ".specialCategories", "replaced by capture.flee.rarities");
        }

        // Runs after specialCategories and sets unconditionally, so a per-rarity switch from
        // rarity.<name> wins over the shared specialCategories value for the same rarity.
        if (tree.get(flee + ".rarity") instanceof JsonObject switches) {
            for (Map.Entry<String, JsonElement> entry : switches.entrySet()) {
                tree.set(flee + ".rarities." + entry.getKey() + ".enabled",
                        entry.getValue().deepCopy(), "from capture.flee.rarity");
            }
            tree.remove(flee + ".rarity", "replaced by capture.flee.rarities");
        }
    }

    /** Moves the old flat keys under their sections. */
    private static void migrateToSections(ConfigTreeMigration tree) {

        // Hunt.
        tree.move("maxDurationSeconds", "hunt.maxDurationSeconds");
        // The move order matters: pauseTimeWhileOffline lands here first, then migrateTree moves
        // it on into hunt.timer.
        tree.move("pauseTimeWhileOffline", "hunt.pauseWhileOffline");
        tree.move("warningThresholdsSeconds", "hunt.warningsAtSeconds");
        tree.move("exitDestination", "hunt.exitDestination");
        tree.move("exemptCreativeAndSpectator", "hunt.exemptCreativeAndSpectator");

        // Tickets.
        tree.move("ticket.defaultDurationSeconds", "tickets.defaultDurationSeconds");
        tree.move("ticket.minAddedSeconds", "tickets.minAddedSeconds");
        tree.move("ticket.extendsActiveSession", "tickets.addToCurrentHunt");
        tree.move("ticket.maxCreditSeconds", "tickets.maxBankedSeconds");
        tree.move("ticket.refundUnusedTimeOnLeave", "tickets.refundUnusedTimeOnLeave");
        // Runs after all ticket moves, so the old ticket object is dropped only when nothing else
        // is left in it.
        tree.removeIfEmpty("ticket");

        // The whole loot object moves as one unit, so its sources list keeps the shape that
        // migrateTicketLoot later compares against the old defaults.
        tree.move("ticketLoot", "tickets.loot");

        // Balls and battles.
        tree.move("allowedBalls", "balls.allowed");
        tree.move("loan", "balls.loan");
        tree.move("allowBattles", "battles.enabled");
        tree.move("fishingStartsBattle", "battles.fishingStartsBattle");
        tree.move("battleGraceSeconds", "battles.graceSeconds");

        // Capture marks.
        tree.move("capture.awardSafariMark", "capture.marks.safari");
        // Each event mark moves to the same name under marks; capture.eventMarks.swarm, for
        // example, becomes capture.marks.swarm.
        for (String mark : new String[]{"special", "swarm", "fullMoon", "angler"}) {
            tree.move("capture.eventMarks." + mark, "capture.marks." + mark);
        }
        tree.removeIfEmpty("capture.eventMarks");

        // {@code featured} became {@code specials}, its flat keys moved into sub-sections.
        if (!tree.has("specials")) {
            // Guarded so that a file which already has specials keeps it; a stray featured section
            // is then left where it is.
            tree.move("featured", "specials");
        }
        // Both sides are relative to specials. For example, specials.rareSlots becomes
        // specials.slots.rare and specials.spawnChance becomes specials.spawn.chance.
        String[][] specialKeys = {
                {"uncommonSlots", "slots.uncommon"},
                {"rareSlots", "slots.rare"},
                {"ultraRareSlots", "slots.ultraRare"},
                {"spawnIntervalSeconds", "spawn.checkEverySeconds"},
                {"spawnChance", "spawn.chance"},
                {"maxNearbyPerPlayer", "spawn.maxAroundPlayer"},
                {"weightUncommon", "spawn.weights.uncommon"},
                {"weightRare", "spawn.weights.rare"},
                {"weightUltraRare", "spawn.weights.ultraRare"},
        };
        for (String[] pair : specialKeys) {
            tree.move("specials." + pair[0], "specials." + pair[1]);
        }

        // Points per catch moved under {@code perCatch}.
        for (String rarity : new String[]{"common", "uncommon", "rare", "ultraRare"}) {
            // For example, points.rare becomes points.perCatch.rare, matching the CatchPoints
            // object that validatePoints reads.
            tree.move("points." + rarity, "points.perCatch." + rarity);
        }
        tree.move("points.featuredBonus", "points.specialBonus");

        // {@code bounties} became {@code missions}.
        if (!tree.has("missions")) {
            // Same guard as for specials: an existing missions section is never overwritten by an
            // old bounties one.
            tree.move("bounties", "missions");
        }
        tree.move("missions.allDoneBonus", "missions.allMissionsBonusPoints");
        tree.move("missions.kinds.featured", "missions.kinds.special");
        // Applied to every kind object under missions.kinds, so kinds written by moveLegacyReward
        // and kinds written by hand both end up with rewardPoints and pointsPerCatch.
        tree.renameInEach("missions.kinds", "reward", "rewardPoints");
        tree.renameInEach("missions.kinds", "rewardPerCatch", "pointsPerCatch");

        // The FEATURED kind was renamed to SPECIAL.
        if (tree.get("missions.allowedKinds") instanceof JsonArray kinds) {
            // Replaced in place at the same index, so the order of the allowed kinds is kept;
            // duplicates this creates are removed later by validateMissions.
            for (int i = 0; i < kinds.size(); i++) {
                if (kinds.get(i) instanceof JsonPrimitive kind && "FEATURED".equals(kind.getAsString())) {
                    kinds.set(i, new JsonPrimitive(BountyKind.SPECIAL.name()));
                    CobblemonSafari.LOGGER.info("{}: renamed FEATURED to SPECIAL in missions.allowedKinds",
                            FILE_NAME);
                }
            }
        }

        // {@code restHouseTravel} became {@code restHouses}, the travel keys moved under {@code travel}.
        if (!tree.has("restHouses")) {
            tree.move("restHouseTravel", "restHouses");
        }
        tree.move("restHouses.prebuildHouses", "restHouses.prebuild");
        // The guide flag moves straight into travel. The generic loop below then moves any guide,
        // cooldownSeconds or cinematicSeconds still left at the restHouses level.
        tree.move("restHouses.guideEnabled", "restHouses.travel.guide");
        // The rope switch leaves restHouses for the escapeRope section, not travel.
        tree.move("restHouses.ropeEnabled", "escapeRope.toRestHouse");
        for (String key : new String[]{"guide", "cooldownSeconds", "cinematicSeconds"}) {
            tree.move("restHouses." + key, "restHouses.travel." + key);
        }

        // Dropped after the travel moves; the removal message is what gets reported for it.
        tree.remove("restHouses.cinematicStyle", "the trips are always filmed");
    }

    /**
     * Replaces {@code tickets.loot.sources} with the current defaults when it still
     * matches the pre-1.3.0 defaults exactly ({@code table} and {@code chance} per source);
     * edited lists are kept.
     */
    private static void migrateTicketLoot(SafariConfig c) {
        // A file without a loot list is left alone; validateTickets later supplies an empty list.
        if (c.tickets == null || c.tickets.loot == null || c.tickets.loot.sources == null) {
            return;
        }
        // Only an exact match is replaced. Any added, removed, reordered or edited source keeps
        // the admin's list as it is.
        if (sameSources(c.tickets.loot.sources, SafariConfig.TicketLoot.PRE_1_3_DEFAULTS)) {
            // Takes the list from a fresh TicketLoot, so the config gets its own copy of the
            // current defaults.
            c.tickets.loot.sources = new SafariConfig.TicketLoot().sources;
            CobblemonSafari.LOGGER.info("Updated tickets.loot.sources in {} to the 1.3.0 defaults (every village chest)", FILE_NAME);
        }
    }

    /** {@code true} if both lists have the same {@code table} and {@code chance} in the same order. */
    private static boolean sameSources(List<SafariConfig.TicketLoot.Source> actual, List<SafariConfig.TicketLoot.Source> expected) {
        // Lists of different lengths are treated as edited, so they are never replaced.
        if (actual.size() != expected.size()) {
            return false;
        }
        for (int i = 0; i < actual.size(); i++) {
            SafariConfig.TicketLoot.Source x = actual.get(i);
            SafariConfig.TicketLoot.Source y = expected.get(i);
            // Chances are compared with exact double equality. A source whose chance was changed
            // from 0.5 to 0.50001 therefore counts as edited.
            if (x == null || !Objects.equals(x.table, y.table) || x.chance != y.chance) {
                return false;
            }
        }
        return true;
    }

    /** Re-reads the config from disk. */
    public static void reload() {
        // Goes through the full load path, so a reload migrates, validates, may rewrite the file
        // and also reloads the shop config.
        load();
    }

    /**
     * load swaps this reference, so a result cached before a reload keeps pointing at the object
     * the earlier load published.
     */
    public static SafariConfig get() {
        return config;
    }

    /** Poké Ball item ids allowed inside the Safari. */
    public static Set<ResourceLocation> allowedBalls() {
        return allowedBalls;
    }

    /** Ball item that is loaned, or null when loaning is off. */
    @Nullable
    public static ResourceLocation loanedBallItem() {
        return loanedBallItem;
    }

    /** Remaining-time marks, in ticks, that trigger a warning. */
    public static Set<Integer> warningTicks() {
        return warningTicks;
    }

    /**
     * Computed from the live config on each call rather than cached, so it follows a reload at
     * once.
     */
    public static int maxDurationTicks() {
        return Ticks.fromSeconds(config.hunt.maxDurationSeconds);
    }

    public static int battleGraceTicks() {
        return Ticks.fromSeconds(config.battles.graceSeconds);
    }

    /**
     * Relies on validate having replaced null lists and a null loan, since every loop here
     * dereferences them without checks.
     */
    private static void rebuildDerived() {
        Set<ResourceLocation> balls = new LinkedHashSet<>();
        for (String raw : config.balls.allowed) {
            // Ids that fail to parse are skipped here too. validate already dropped them from
            // balls.allowed, so this only guards against direct edits.
            ResourceLocation id = ResourceLocation.tryParse(raw);
            if (id != null) {
                balls.add(id);
            }
        }
        SafariConfig.Loan loan = config.balls.loan;
        // A count of 0 turns loaning off entirely. The ball item id is then not parsed and the
        // loaned item stays null.
        loanedBallItem = loan.count > 0 ? ResourceLocation.tryParse(loan.ballItem) : null;
        if (loanedBallItem != null) {
            // Added to the allowed set so the loaned ball item is always in it, even when
            // balls.allowed does not list it.
            balls.add(loanedBallItem);
        }
        // The LinkedHashSet keeps file order and removes duplicate ids, and the unmodifiable
        // wrapper stops callers from changing the shared set.
        allowedBalls = Collections.unmodifiableSet(balls);

        Set<Integer> ticks = new LinkedHashSet<>();
        // Each warning threshold becomes a tick mark; two second values that convert to the same
        // tick count collapse into one entry.
        for (int seconds : config.hunt.warningsAtSeconds) {
            ticks.add(Ticks.fromSeconds(seconds));
        }
        warningTicks = Collections.unmodifiableSet(ticks);

        Set<ResourceLocation> placeable = new LinkedHashSet<>();
        for (String raw : config.protection.placeableBlocks) {
            ResourceLocation id = ResourceLocation.tryParse(raw);
            if (id != null) {
                placeable.add(id);
            }
        }
        placeableBlocks = Collections.unmodifiableSet(placeable);
    }

    /** Blocks that may be placed despite the Safari protection. */
    public static Set<ResourceLocation> placeableBlocks() {
        return placeableBlocks;
    }

    // Validation.

    /** Fills the fixed four categories (null = old file). Returns whether it fixed something. */
    private static boolean ensureCategories(SafariConfig.SpeciesRulesSection section) {
        // Each missing category counts once, but a single true is enough for the caller to rewrite
        // the file.
        boolean missing = false;
        if (section.legendary == null) {
            section.legendary = new SafariConfig.SpecialCategory();
            missing = true;
        }
        if (section.mythical == null) {
            section.mythical = new SafariConfig.SpecialCategory();
            missing = true;
        }
        if (section.ultraBeast == null) {
            section.ultraBeast = new SafariConfig.SpecialCategory();
            missing = true;
        }
        // Paradox is the only category built through of(...) instead of the no-arg
        // constructor.
        if (section.paradox == null) {
            section.paradox = SafariConfig.SpecialCategory.of(SafariConfig.SpeciesRulesSection.PARADOX_DEFAULT_ALLOWED,
                    SafariConfig.SpeciesRulesSection.PARADOX_DEFAULT_CAP);
            missing = true;
        }
        return missing;
    }

    /** Validates a section of species rules (exclusions + caps). Returns true if it corrected. */
    private static boolean validateSpeciesRules(String name, SafariConfig.SpeciesRulesSection section) {
        boolean corrected = false;
        if (section.excludedSpecies == null) {
            section.excludedSpecies = new ArrayList<>();
            corrected = true;
        }

        // Must run before the validateCategory calls below, which read the four categories without
        // null checks.
        corrected |= ensureCategories(section);

        corrected |= validateCategory(name + ".legendary", section.legendary);
        corrected |= validateCategory(name + ".mythical", section.mythical);
        corrected |= validateCategory(name + ".ultraBeast", section.ultraBeast);
        corrected |= validateCategory(name + ".paradox", section.paradox);
        return corrected;
    }

    /**
     * Checks ranges and structure; out-of-range values are clamped or reset.
     * Returns {@code true} if it corrected or filled anything.
     */
    private static boolean validate(SafariConfig c) {
        // Each section is checked after being filled if null, so the field reads inside a section
        // never meet a null parent.
        boolean corrected = false;
        // A fresh defaults object supplies the replacement values; lists taken from it belong to
        // this local instance alone.
        SafariConfig defaults = new SafariConfig();

        if (c.hunt == null) {
            c.hunt = new SafariConfig.Hunt();
            corrected = true;
        }
        SafariConfig.Hunt hunt = c.hunt;
        SafariConfig.Hunt huntDefaults = defaults.hunt;
        // Only the lower bound is checked; any duration of 1 second or more is kept.
        if (hunt.maxDurationSeconds < MIN_DURATION_SECONDS) {
            warn("hunt.maxDurationSeconds", hunt.maxDurationSeconds, huntDefaults.maxDurationSeconds);
            hunt.maxDurationSeconds = huntDefaults.maxDurationSeconds;
            corrected = true;
        }
        if (hunt.timer == null) {
            hunt.timer = new SafariConfig.Timer();
            corrected = true;
        }
        if (hunt.exitDestination == null) {
            warn("hunt.exitDestination", null, huntDefaults.exitDestination);
            hunt.exitDestination = huntDefaults.exitDestination;
            corrected = true;
        }
        if (hunt.warningsAtSeconds == null) {
            hunt.warningsAtSeconds = huntDefaults.warningsAtSeconds;
            corrected = true;
        } else {
            // For example, [60, 30, 30, -5, 300] keeps [60, 30, 300] and marks the config
            // corrected because of the repeat and the negative value.
            List<Integer> kept = new ArrayList<>();
            for (Integer seconds : hunt.warningsAtSeconds) {
                if (seconds == null || seconds <= 0 || kept.contains(seconds)) {
                    corrected = true;
                } else {
                    kept.add(seconds);
                }
            }
            // Sorted to descending order, so the example above becomes [300, 60, 30]. Sorting
            // alone does not set corrected, so an unsorted but valid list is fixed in memory but
            // the file is not rewritten for it.
            kept.sort(Comparator.<Integer>reverseOrder());
            hunt.warningsAtSeconds = kept;
        }

        if (c.battles == null) {
            c.battles = new SafariConfig.Battles();
            corrected = true;
        }
        // A grace of 0 is accepted; only negative values are reset.
        if (c.battles.graceSeconds < 0) {
            warn("battles.graceSeconds", c.battles.graceSeconds, 0);
            c.battles.graceSeconds = 0;
            corrected = true;
        }

        if (c.balls == null) {
            c.balls = new SafariConfig.Balls();
            corrected = true;
        }
        SafariConfig.Balls balls = c.balls;
        if (balls.allowed == null) {
            warn("balls.allowed", null, defaults.balls.allowed);
            balls.allowed = defaults.balls.allowed;
            corrected = true;
        } else {
            List<String> kept = new ArrayList<>();
            for (String raw : balls.allowed) {
                // Ids are kept as the raw strings, not as the parsed form. rebuildDerived parses
                // them again.
                if (raw == null || ResourceLocation.tryParse(raw) == null) {
                    CobblemonSafari.LOGGER.warn("Ignoring invalid ball id '{}' in balls.allowed", raw);
                    corrected = true;
                } else {
                    kept.add(raw);
                }
            }
            balls.allowed = kept;
        }
        // An empty list is reported but not counted as a repair, so it is kept and the file is not
        // rewritten for it.
        if (balls.allowed.isEmpty()) {
            CobblemonSafari.LOGGER.warn("balls.allowed is empty: no Pokémon can be caught inside the Safari");
        }

        if (c.protection == null) {
            c.protection = new SafariConfig.Protection();
            corrected = true;
        }
        if (c.protection.interact == null) {
            c.protection.interact = new SafariConfig.Interact();
            corrected = true;
        }
        if (c.protection.placeableBlocks == null) {
            // The defaults come from a fresh Protection object, not from the shared defaults
            // instance, so the list is not shared with the defaults used elsewhere in this run.
            c.protection.placeableBlocks = new SafariConfig.Protection().placeableBlocks;
            corrected = true;
        } else {
            List<String> kept = new ArrayList<>();
            for (String raw : c.protection.placeableBlocks) {
                if (raw == null || ResourceLocation.tryParse(raw) == null) {
                    CobblemonSafari.LOGGER.warn("Ignoring invalid block id '{}' in protection.placeableBlocks", raw);
                    corrected = true;
                } else {
                    kept.add(raw);
                }
            }
            c.protection.placeableBlocks = kept;
        }

        if (balls.loan == null) {
            balls.loan = new SafariConfig.Loan();
            corrected = true;
        }
        SafariConfig.Loan loan = balls.loan;
        if (loan.count < 0 || loan.count > MAX_LOANED_BALLS) {
            // For example, -4 becomes 0 and 300 becomes 256.
            int fixed = Math.max(0, Math.min(MAX_LOANED_BALLS, loan.count));
            warn("balls.loan.count", loan.count, fixed);
            loan.count = fixed;
            corrected = true;
        }
        // A ball item that fails to parse is replaced, not dropped, so rebuildDerived always has
        // an id to parse when the count is positive.
        if (loan.ballItem == null || ResourceLocation.tryParse(loan.ballItem) == null) {
            warn("balls.loan.ballItem", loan.ballItem, new SafariConfig.Loan().ballItem);
            loan.ballItem = new SafariConfig.Loan().ballItem;
            corrected = true;
        }

        // Uses |= rather than ||, so the ticket checks run even after an earlier repair.
        corrected |= validateTickets(c);

        if (c.reset == null) {
            c.reset = new SafariConfig.Reset();
            corrected = true;
        }
        if (c.reset.relief == null) {
            warn("reset.relief", "an unknown relief", IslandRelief.GENTLE);
            c.reset.relief = IslandRelief.GENTLE;
            corrected = true;
        }
        // For example, an hour of 24 becomes 23 and -1 becomes 0.
        if (c.reset.hour < 0 || c.reset.hour > LAST_HOUR) {
            int fixed = Math.max(0, Math.min(LAST_HOUR, c.reset.hour));
            warn("reset.hour", c.reset.hour, fixed);
            c.reset.hour = fixed;
            corrected = true;
        }
        if (c.reset.timeZone == null) {
            c.reset.timeZone = "";
            corrected = true;
        }
        if (c.reset.mode == null) {
            warn("reset.mode", "an unknown mode", ResetMode.LIVE);
            c.reset.mode = ResetMode.LIVE;
            corrected = true;
        }
        // At least 1 minute of wait is kept. For example, 0 becomes 1 and 5000 becomes 1440.
        if (c.reset.maxWaitMinutes < 1 || c.reset.maxWaitMinutes > MAX_RESET_WAIT_MINUTES) {
            int fixed = Math.max(1, Math.min(MAX_RESET_WAIT_MINUTES, c.reset.maxWaitMinutes));
            warn("reset.maxWaitMinutes", c.reset.maxWaitMinutes, fixed);
            c.reset.maxWaitMinutes = fixed;
            corrected = true;
        }
        // A countdown of 0 seconds is allowed; values above 1800 are cut to 1800.
        if (c.reset.countdownSeconds < 0 || c.reset.countdownSeconds > MAX_RESET_COUNTDOWN_SECONDS) {
            int fixed = Math.max(0, Math.min(MAX_RESET_COUNTDOWN_SECONDS, c.reset.countdownSeconds));
            warn("reset.countdownSeconds", c.reset.countdownSeconds, fixed);
            c.reset.countdownSeconds = fixed;
            corrected = true;
        }

        if (c.capture == null) {
            c.capture = new SafariConfig.Capture();
            corrected = true;
        }
        // The out-of-battle multiplier may only strengthen the Safari Ball; NaN fails the check too.
        if (!(c.capture.safariBallOutOfBattleMultiplier >= 1.0)) {
            warn("capture.safariBallOutOfBattleMultiplier",
                    c.capture.safariBallOutOfBattleMultiplier, 1.0);
            c.capture.safariBallOutOfBattleMultiplier = 1.0;
            corrected = true;
        }
        if (c.capture.marks == null) {
            c.capture.marks = new SafariConfig.Marks();
            corrected = true;
        }

        // Every later section check is chained with |=, so each one runs whatever the earlier ones
        // returned.
        corrected |= validateGate(c);
        corrected |= validatePoints(c);
        corrected |= validateMissions(c);

        if (c.escapeRope == null) {
            c.escapeRope = new SafariConfig.EscapeRope();
            corrected = true;
        }
        // The escape rope section is only filled when null. It has no range checks of its own.
        corrected |= validateRestHouses(c);
        corrected |= validateSpawns(c);
        corrected |= validateSpecials(c);
        corrected |= validateFlee(c);
        corrected |= validateEvents(c);

        return corrected;
    }

    // Tickets.

    /** Validates the ticket settings; invalid loot sources are dropped one by one. */
    private static boolean validateTickets(SafariConfig c) {
        boolean corrected = false;
        if (c.tickets == null) {
            c.tickets = new SafariConfig.Tickets();
            corrected = true;
        }
        SafariConfig.Tickets t = c.tickets;
        // A non-positive default duration is reset to the built-in default, not clamped to 1.
        if (t.defaultDurationSeconds < 1) {
            int fixed = new SafariConfig.Tickets().defaultDurationSeconds;
            warn("tickets.defaultDurationSeconds", t.defaultDurationSeconds, fixed);
            t.defaultDurationSeconds = fixed;
            corrected = true;
        }
        if (t.minAddedSeconds < 0) {
            warn("tickets.minAddedSeconds", t.minAddedSeconds, 0);
            t.minAddedSeconds = 0;
            corrected = true;
        }
        if (t.maxBankedSeconds < 0) {
            warn("tickets.maxBankedSeconds", t.maxBankedSeconds, 0);
            t.maxBankedSeconds = 0;
            corrected = true;
        }
        if (t.loot == null) {
            t.loot = new SafariConfig.TicketLoot();
            corrected = true;
        }
        if (t.loot.sources == null) {
            t.loot.sources = new ArrayList<>();
            corrected = true;
        }
        int sourceCount = t.loot.sources.size();
        // Sources with a null or unparseable table id are removed outright. The size comparison
        // below then turns any removal into a single warning.
        t.loot.sources.removeIf(candidate -> candidate == null || candidate.table == null
                || ResourceLocation.tryParse(candidate.table) == null);
        if (t.loot.sources.size() != sourceCount) {
            CobblemonSafari.LOGGER.warn("Removed tickets.loot sources with an invalid table id from {}", FILE_NAME);
            corrected = true;
        }
        for (SafariConfig.TicketLoot.Source source : t.loot.sources) {
            // Written with negated comparisons so that NaN, which fails both comparisons, also
            // enters the repair branch.
            if (!(source.chance >= 0.0) || !(source.chance <= 1.0)) {
                warn("tickets.loot chance of " + source.table, source.chance, 0);
                // NaN becomes 0 and other values are clamped: 1.5 becomes 1.0 and -0.2 becomes
                // 0.0.
                source.chance = Math.max(0.0, Math.min(1.0, Double.isNaN(source.chance) ? 0.0 : source.chance));
                corrected = true;
            }
        }
        return corrected;
    }

    // Rest houses.

    private static boolean validateRestHouses(SafariConfig c) {
        if (c.restHouses == null) {
            c.restHouses = new SafariConfig.RestHouses();
            return true;
        }
        // A missing travel section is replaced by its defaults and returned at once, since a fresh
        // Travel needs no range checks.
        if (c.restHouses.travel == null) {
            c.restHouses.travel = new SafariConfig.Travel();
            return true;
        }
        SafariConfig.Travel t = c.restHouses.travel;
        boolean corrected = false;
        if (t.cooldownSeconds < 0) {
            warn("restHouses.travel.cooldownSeconds", t.cooldownSeconds, 0);
            t.cooldownSeconds = 0;
            corrected = true;
        }
        // For example, a cinematic of 20 seconds becomes 15 and -2 becomes 0.
        if (t.cinematicSeconds < 0 || t.cinematicSeconds > MAX_TRAVEL_CINEMATIC_SECONDS) {
            int fixed = Math.max(0, Math.min(MAX_TRAVEL_CINEMATIC_SECONDS, t.cinematicSeconds));
            warn("restHouses.travel.cinematicSeconds", t.cinematicSeconds, fixed);
            t.cinematicSeconds = fixed;
            corrected = true;
        }
        return corrected;
    }

    // Points.

    private static boolean validatePoints(SafariConfig c) {
        if (c.points == null) {
            c.points = new SafariConfig.Points();
            return true;
        }
        SafariConfig.Points p = c.points;
        boolean corrected = false;
        if (p.perCatch == null) {
            p.perCatch = new SafariConfig.CatchPoints();
            corrected = true;
        }
        SafariConfig.CatchPoints each = p.perCatch;
        // One warning covers any negative value. Every field is then clamped to at least 0, so
        // non-negative fields keep their values.
        if (each.common < 0 || each.uncommon < 0 || each.rare < 0 || each.ultraRare < 0
                || p.specialBonus < 0 || p.shinyBonus < 0) {
            warn("points", "a negative value", "0");
            each.common = Math.max(0, each.common);
            each.uncommon = Math.max(0, each.uncommon);
            each.rare = Math.max(0, each.rare);
            each.ultraRare = Math.max(0, each.ultraRare);
            p.specialBonus = Math.max(0, p.specialBonus);
            p.shinyBonus = Math.max(0, p.shinyBonus);
            corrected = true;
        }
        return corrected;
    }

    // Missions.

    /**
     * Clamps the mission settings: {@code count} to [0, {@value #MAX_BOUNTIES}], allowed kinds
     * without nulls or repeats, each {@link BountyKindSettings} in range, species counts of at
     * least 1, levels within [1, {@value #MAX_POKEMON_LEVEL}], the species filter rarities and
     * the swaps.
     */
    private static boolean validateMissions(SafariConfig c) {
        if (c.missions == null) {
            c.missions = new SafariConfig.Missions();
            return true;
        }
        SafariConfig.Missions missions = c.missions;
        boolean corrected = false;

        // For example, a count of 12 becomes 8; 0 is accepted.
        if (missions.count < 0 || missions.count > MAX_BOUNTIES) {
            int fixed = Math.max(0, Math.min(MAX_BOUNTIES, missions.count));
            warn("missions.count", missions.count, fixed);
            missions.count = fixed;
            corrected = true;
        }
        if (missions.allMissionsBonusPoints < 0) {
            warn("missions.allMissionsBonusPoints", missions.allMissionsBonusPoints, 0);
            missions.allMissionsBonusPoints = 0;
            corrected = true;
        }

        if (missions.allowedKinds == null) {
            missions.allowedKinds = new SafariConfig.Missions().allowedKinds;
            corrected = true;
        } else {
            // The LinkedHashSet drops repeats while keeping first-seen order, and null entries are
            // then removed. For example, [TYPE, null, TYPE, SPECIES] shrinks from 4 to 2 entries
            // and is replaced with [TYPE, SPECIES].
            List<BountyKind> kinds = new ArrayList<>(new LinkedHashSet<>(missions.allowedKinds));
            kinds.removeIf(Objects::isNull);
            // Only a change in size counts as a repair. A list that was already free of nulls and
            // repeats keeps its original object.
            if (kinds.size() != missions.allowedKinds.size()) {
                CobblemonSafari.LOGGER.warn("{}: missions.allowedKinds had unknown or repeated kinds; kept {}",
                        FILE_NAME, kinds);
                missions.allowedKinds = kinds;
                corrected = true;
            }
        }

        if (missions.kinds == null) {
            missions.kinds = new BountyKinds();
            corrected = true;
        }
        // Must run before the loop below, which reads each kind's settings without a null check.
        corrected |= missions.kinds.fillMissing();
        for (BountyKind kind : BountyKind.values()) {
            // Every enum constant is checked, not only the allowed ones, so disabled kinds are
            // still kept in range.
            corrected |= validateKind("missions.kinds." + jsonKey(kind), missions.kinds.of(kind));
        }

        BountyKinds.SpeciesBounty species = missions.kinds.species;
        // All three counts are raised to at least 1 together under one warning; counts already at
        // 1 or above stay as they are.
        if (species.commonCount < 1 || species.uncommonCount < 1 || species.rareCount < 1) {
            warn("missions.kinds.species counts", "below 1", "1");
            species.commonCount = Math.max(1, species.commonCount);
            species.uncommonCount = Math.max(1, species.uncommonCount);
            species.rareCount = Math.max(1, species.rareCount);
            corrected = true;
        }

        BountyKinds.LevelBounty level = missions.kinds.level;
        // The minimum is clamped into [1, 100] first, and the maximum is then kept between that
        // minimum and 100. For example, 0-150 becomes 1-100, and 50-20 becomes 50-50.
        int minLevel = Math.max(1, Math.min(MAX_POKEMON_LEVEL, level.minLevel));
        int maxLevel = Math.max(minLevel, Math.min(MAX_POKEMON_LEVEL, level.maxLevel));
        if (minLevel != level.minLevel || maxLevel != level.maxLevel) {
            warn("missions.kinds.level levels", level.minLevel + "-" + level.maxLevel,
                    minLevel + "-" + maxLevel);
            level.minLevel = minLevel;
            level.maxLevel = maxLevel;
            corrected = true;
        }

        // The species filter needs its lists and keeps only known, unrepeated rarities.
        if (missions.speciesFilter == null) {
            missions.speciesFilter = new BountySpeciesFilter();
            corrected = true;
        }
        BountySpeciesFilter filter = missions.speciesFilter;
        // Only the null lists are filled from one defaults object. The lists already present are
        // kept.
        if (filter.rarities == null || filter.excludedSpecies == null || filter.excludedTypes == null) {
            BountySpeciesFilter defaults = new BountySpeciesFilter();
            if (filter.rarities == null) {
                filter.rarities = defaults.rarities;
            }
            if (filter.excludedSpecies == null) {
                filter.excludedSpecies = defaults.excludedSpecies;
            }
            if (filter.excludedTypes == null) {
                filter.excludedTypes = defaults.excludedTypes;
            }
            corrected = true;
        }
        List<String> rarities = new ArrayList<>();
        for (String rarity : filter.rarities) {
            // Entries are lowercased with Locale.ROOT and trimmed before lookup. For example, "
            // Rare " becomes "rare", and a null entry becomes an empty string that fails the set
            // check.
            String normal = rarity == null ? "" : rarity.toLowerCase(Locale.ROOT).trim();
            if (BOUNTY_RARITIES.contains(normal) && !rarities.contains(normal)) {
                rarities.add(normal);
            }
        }
        // Comparing the rebuilt list with the original means case changes, trimming, repeats and
        // unknown names all count as repairs.
        if (!rarities.equals(filter.rarities)) {
            warn("missions.speciesFilter.rarities", filter.rarities, rarities);
            filter.rarities = rarities;
            corrected = true;
        }

        if (missions.swap == null) {
            missions.swap = new BountySwap();
            corrected = true;
        }
        // Cost only has a lower bound. perRotation is clamped into [0, 8]; for example, 10 becomes
        // 8.
        if (missions.swap.cost < 0 || missions.swap.perRotation < 0
                || missions.swap.perRotation > MAX_BOUNTY_SWAPS) {
            warn("missions.swap", missions.swap.cost + " / " + missions.swap.perRotation, "clamped");
            missions.swap.cost = Math.max(0, missions.swap.cost);
            missions.swap.perRotation = Math.max(0, Math.min(MAX_BOUNTY_SWAPS, missions.swap.perRotation));
            corrected = true;
        }

        return corrected;
    }

    /** The {@code kinds} key of a mission kind, in camelCase. */
    private static String jsonKey(BountyKind kind) {
        // The result must match the kind keys used in the JSON, because it is the field name
        // reported in warnings.
        StringBuilder key = new StringBuilder();
        for (String word : kind.name().toLowerCase(Locale.ROOT).split("_")) {
            // The first word stays lowercase and each later word is capitalised. FISHING becomes
            // fishing, and a name made of two words ONE_TWO would become oneTwo.
            key.append(key.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return key.toString();
    }

    /** Clamps one mission kind: non-negative weight and rewards, and a sane count range. */
    private static boolean validateKind(String field, BountyKindSettings settings) {
        boolean corrected = false;
        // One warning covers all three values. Each is then clamped to at least 0.
        if (settings.weight < 0 || settings.rewardPoints < 0 || settings.pointsPerCatch < 0) {
            warn(field, "a negative weight or reward", "0");
            settings.weight = Math.max(0, settings.weight);
            settings.rewardPoints = Math.max(0, settings.rewardPoints);
            settings.pointsPerCatch = Math.max(0, settings.pointsPerCatch);
            corrected = true;
        }
        // minCount is raised to 1 and maxCount to at least minCount. For example, 0 to -3 becomes
        // 1-1, and 4 to 2 becomes 4-4.
        int min = Math.max(1, settings.minCount);
        int max = Math.max(min, settings.maxCount);
        if (min != settings.minCount || max != settings.maxCount) {
            warn(field + " counts", settings.minCount + "-" + settings.maxCount, min + "-" + max);
            settings.minCount = min;
            settings.maxCount = max;
            corrected = true;
        }
        return corrected;
    }

    // Gate.

    /**
     * Clamps the gate: at most {@link #MAX_GATE_COMPANIONS} non-blank companions and a roam
     * radius in [{@value #MIN_GATE_ROAM_RADIUS}, {@value #MAX_GATE_ROAM_RADIUS}].
     */
    private static boolean validateGate(SafariConfig c) {
        boolean corrected = false;
        if (c.gate == null) {
            c.gate = new SafariConfig.Gate();
            return true;
        }
        if (c.gate.companions == null) {
            c.gate.companions = new SafariConfig.Gate().companions;
            corrected = true;
        } else {
            List<String> kept = new ArrayList<>();
            for (String raw : c.gate.companions) {
                // The cap is checked against the companions kept so far, so blank entries do not
                // use up a place. With ten non-blank names, the first eight are kept and the last
                // two are warned about.
                if (raw == null || raw.isBlank() || kept.size() >= MAX_GATE_COMPANIONS) {
                    CobblemonSafari.LOGGER.warn("Ignoring gate companion '{}' (blank or more than {})",
                            raw, MAX_GATE_COMPANIONS);
                    corrected = true;
                } else {
                    // Names are stored trimmed, so " Eevee " is saved back as "Eevee". The config
                    // counts as corrected only when something is dropped.
                    kept.add(raw.trim());
                }
            }
            c.gate.companions = kept;
        }
        // For example, a radius of 1 becomes 3 and 40 becomes 24.
        if (c.gate.roamRadius < MIN_GATE_ROAM_RADIUS || c.gate.roamRadius > MAX_GATE_ROAM_RADIUS) {
            int fixed = Math.max(MIN_GATE_ROAM_RADIUS, Math.min(MAX_GATE_ROAM_RADIUS, c.gate.roamRadius));
            warn("gate.roamRadius", c.gate.roamRadius, fixed);
            c.gate.roamRadius = fixed;
            corrected = true;
        }
        return corrected;
    }

    // Spawns.

    private static double clampMultiplier(double value) {
        // NaN maps to 1.0, a neutral multiplier. Other values are clamped into [0.1, 10], so 0
        // becomes 0.1 and 50 becomes 10.
        if (Double.isNaN(value)) {
            return 1.0;
        }
        return Math.max(MIN_SPAWN_MULTIPLIER, Math.min(MAX_SPAWN_MULTIPLIER, value));
    }

    private static boolean validateSpawns(SafariConfig c) {
        boolean corrected = false;
        if (c.spawns == null) {
            c.spawns = new SafariConfig.Spawns();
            return true;
        }
        // Negated comparisons send NaN into the repair branch, where clampMultiplier turns it into
        // 1.0.
        if (!(c.spawns.spawnRateMultiplier >= MIN_SPAWN_MULTIPLIER)
                || !(c.spawns.spawnRateMultiplier <= MAX_SPAWN_MULTIPLIER)) {
            double fixed = clampMultiplier(c.spawns.spawnRateMultiplier);
            warn("spawns.spawnRateMultiplier", c.spawns.spawnRateMultiplier, fixed);
            c.spawns.spawnRateMultiplier = fixed;
            corrected = true;
        }
        if (!(c.spawns.pokemonPerChunkMultiplier >= MIN_SPAWN_MULTIPLIER)
                || !(c.spawns.pokemonPerChunkMultiplier <= MAX_SPAWN_MULTIPLIER)) {
            double fixed = clampMultiplier(c.spawns.pokemonPerChunkMultiplier);
            warn("spawns.pokemonPerChunkMultiplier", c.spawns.pokemonPerChunkMultiplier, fixed);
            c.spawns.pokemonPerChunkMultiplier = fixed;
            corrected = true;
        }
        if (!(c.spawns.caughtSpeciesWeight >= 0.0) || !(c.spawns.caughtSpeciesWeight <= 1.0)) {
            // NaN here becomes 1.0, unlike chance values, which become 0. Out-of-range values are
            // clamped into [0, 1].
            double fixed = Double.isNaN(c.spawns.caughtSpeciesWeight) ? 1.0 : Math.max(0.0, Math.min(1.0, c.spawns.caughtSpeciesWeight));
            warn("spawns.caughtSpeciesWeight", c.spawns.caughtSpeciesWeight, fixed);
            c.spawns.caughtSpeciesWeight = fixed;
            corrected = true;
        }
        if (c.spawns.snackClearRadius < 0 || c.spawns.snackClearRadius > MAX_SNACK_CLEAR_RADIUS) {
            int fixed = Math.max(0, Math.min(MAX_SNACK_CLEAR_RADIUS, c.spawns.snackClearRadius));
            warn("spawns.snackClearRadius", c.spawns.snackClearRadius, fixed);
            c.spawns.snackClearRadius = fixed;
            corrected = true;
        }
        if (!(c.spawns.snackDensityMultiplier >= MIN_SNACK_DENSITY_MULTIPLIER)
                || !(c.spawns.snackDensityMultiplier <= MAX_SNACK_DENSITY_MULTIPLIER)) {
            // NaN falls back to the 1.5 default, and other values are clamped into [1, 4]; for
            // example, 0.5 becomes 1.0.
            double fixed = Double.isNaN(c.spawns.snackDensityMultiplier)
                    ? DEFAULT_SNACK_DENSITY_MULTIPLIER
                    : Math.max(MIN_SNACK_DENSITY_MULTIPLIER,
                    Math.min(MAX_SNACK_DENSITY_MULTIPLIER, c.spawns.snackDensityMultiplier));
            warn("spawns.snackDensityMultiplier", c.spawns.snackDensityMultiplier, fixed);
            c.spawns.snackDensityMultiplier = fixed;
            corrected = true;
        }
        if (c.spawns.maxSameSpeciesNearby < 0) {
            warn("spawns.maxSameSpeciesNearby", c.spawns.maxSameSpeciesNearby, 0);
            c.spawns.maxSameSpeciesNearby = 0;
            corrected = true;
        }
        // The spawns section is passed as a SpeciesRulesSection, so it gets the same exclusion
        // list and category checks as specials.
        corrected |= validateSpeciesRules("spawns", c.spawns);
        return corrected;
    }

    /**
     * Rejects negative caps.
     *
     * @return {@code true} if it corrected the value.
     */
    private static boolean validateCategory(String name, SafariConfig.SpecialCategory category) {
        // A cap of 0 passes this check, and swarm categories migrated from plain booleans are
        // given 0.
        if (category.maxSpawnPerPokemon < 0) {
            warn(name + ".maxSpawnPerPokemon", category.maxSpawnPerPokemon, 0);
            category.maxSpawnPerPokemon = 0;
            return true;
        }
        return false;
    }

    // Specials.

    /** Repairs degenerate specials values. */
    private static boolean validateSpecials(SafariConfig c) {
        if (c.specials == null) {
            c.specials = new SafariConfig.Specials();
            return true;
        }
        SafariConfig.Specials f = c.specials;
        boolean corrected = false;
        // For example, a rotation of 0 minutes becomes 1.
        if (f.rotationMinutes < 1) {
            warn("specials.rotationMinutes", f.rotationMinutes, 1);
            f.rotationMinutes = 1;
            corrected = true;
        }
        if (f.slots == null) {
            f.slots = new SafariConfig.SpecialSlots();
            corrected = true;
        }
        SafariConfig.SpecialSlots slots = f.slots;
        // Negative slots are clamped first, so the total checked below never includes negative
        // values.
        if (slots.common < 0 || slots.uncommon < 0 || slots.rare < 0 || slots.ultraRare < 0) {
            slots.common = Math.max(0, slots.common);
            slots.uncommon = Math.max(0, slots.uncommon);
            slots.rare = Math.max(0, slots.rare);
            slots.ultraRare = Math.max(0, slots.ultraRare);
            warn("specials.slots", "negative", 0);
            corrected = true;
        }
        // When the total exceeds 16 per rarity, each rarity is capped at 16.
        int perRarity = 16;
        // The cap applies only when the total passes 64. Slots of 40, 10, 10, 10 (total 70) become
        // 16, 10, 10, 10, while 30, 10, 10, 10 (total 60) is kept unchanged.
        if (slots.common + slots.uncommon + slots.rare + slots.ultraRare > SPECIAL_RARITIES * perRarity) {
            slots.common = Math.min(perRarity, slots.common);
            slots.uncommon = Math.min(perRarity, slots.uncommon);
            slots.rare = Math.min(perRarity, slots.rare);
            slots.ultraRare = Math.min(perRarity, slots.ultraRare);
            warn("specials.slots", "more than " + (SPECIAL_RARITIES * perRarity) + " in all",
                    perRarity + " each at most");
            corrected = true;
        }

        if (f.spawn == null) {
            f.spawn = new SafariConfig.SpecialSpawn();
            corrected = true;
        }
        SafariConfig.SpecialSpawn spawn = f.spawn;
        if (spawn.weights == null) {
            spawn.weights = new SafariConfig.SpawnWeights();
            corrected = true;
        }
        SafariConfig.SpawnWeights weights = spawn.weights;
        if (weights.common < 0 || weights.uncommon < 0 || weights.rare < 0 || weights.ultraRare < 0) {
            weights.common = Math.max(0, weights.common);
            weights.uncommon = Math.max(0, weights.uncommon);
            weights.rare = Math.max(0, weights.rare);
            weights.ultraRare = Math.max(0, weights.ultraRare);
            warn("specials.spawn.weights", "negative", 0);
            corrected = true;
        }
        // Checked after both slots and weights have been clamped, so the warning reflects the
        // values that will be saved.
        warnIfUnspawnable("common", slots.common, weights.common);
        warnIfUnspawnable("uncommon", slots.uncommon, weights.uncommon);
        warnIfUnspawnable("rare", slots.rare, weights.rare);
        warnIfUnspawnable("ultraRare", slots.ultraRare, weights.ultraRare);

        // For example, an interval of 0 seconds becomes 1.
        if (spawn.checkEverySeconds < 1) {
            warn("specials.spawn.checkEverySeconds", spawn.checkEverySeconds, 1);
            spawn.checkEverySeconds = 1;
            corrected = true;
        }
        // NaN becomes 0, which means no specials spawn; other values are clamped into [0, 1].
        if (!(spawn.chance >= 0.0) || !(spawn.chance <= 1.0)) {
            double fixed = Double.isNaN(spawn.chance) ? 0.0 : Math.max(0.0, Math.min(1.0, spawn.chance));
            warn("specials.spawn.chance", spawn.chance, fixed);
            spawn.chance = fixed;
            corrected = true;
        }
        if (spawn.maxAroundPlayer < 0) {
            warn("specials.spawn.maxAroundPlayer", spawn.maxAroundPlayer, 0);
            spawn.maxAroundPlayer = 0;
            corrected = true;
        }

        corrected |= validateSpeciesRules("specials", f);
        return corrected;
    }

    /** Warns an admin who books slots in a rarity that has no chance of spawning. */
    private static void warnIfUnspawnable(String rarity, int slots, int weight) {
        // Only logs; it never changes the values or sets corrected, so such a setting is kept as
        // written.
        if (slots > 0 && weight == 0) {
            CobblemonSafari.LOGGER.warn(
                    "{}: specials.slots.{} is {} but specials.spawn.weights.{} is 0: "
                            + "those specials are shown on the board but never spawn",
                    FILE_NAME, rarity, slots, rarity);
        }
    }

    // Flee.

    /** Clamps the flee chances to [0, 1] and fills missing rarity rows from the defaults. */
    private static boolean validateFlee(SafariConfig c) {
        if (c.capture == null) {
            c.capture = new SafariConfig.Capture();
            return true;
        }
        boolean corrected = false;
        if (c.capture.flee == null) {
            c.capture.flee = new SafariConfig.Flee();
            return true;
        }
        SafariConfig.Flee f = c.capture.flee;

        // NaN fails the range check and becomes 0.
        double perFailedBall = clampChance("capture.flee.perFailedBall", f.perFailedBall);
        double maxChance = clampChance("capture.flee.maxChance", f.maxChance);
        // clampChance returns its input unchanged when in range, so this flags only real changes.
        // NaN comes back as 0.0, which compares unequal and counts.
        corrected |= perFailedBall != f.perFailedBall || maxChance != f.maxChance;
        f.perFailedBall = perFailedBall;
        f.maxChance = maxChance;

        // A missing rarities object is replaced by its defaults and returned at once, skipping the
        // per-row checks.
        if (f.rarities == null) {
            f.rarities = new SafariConfig.FleeRarities();
            return true;
        }
        SafariConfig.FleeRarities r = f.rarities;
        SafariConfig.FleeRarities defaults = new SafariConfig.FleeRarities();
        // One FleeCheck collects the corrected flag across all eight rows, so a single return
        // value covers them.
        FleeCheck check = new FleeCheck();
        // Each call returns either the repaired row or the default row, so the assignment also
        // fills a missing row.
        r.common = check.entry("common", r.common, defaults.common);
        r.uncommon = check.entry("uncommon", r.uncommon, defaults.uncommon);
        r.rare = check.entry("rare", r.rare, defaults.rare);
        r.ultraRare = check.entry("ultraRare", r.ultraRare, defaults.ultraRare);
        r.legendary = check.entry("legendary", r.legendary, defaults.legendary);
        r.mythical = check.entry("mythical", r.mythical, defaults.mythical);
        r.ultraBeast = check.entry("ultraBeast", r.ultraBeast, defaults.ultraBeast);
        r.paradox = check.entry("paradox", r.paradox, defaults.paradox);
        return corrected || check.corrected;
    }

    /** Clamps a chance to [0, 1], NaN to 0, warning when it changed. */
    private static double clampChance(String field, double value) {
        // In-range values return without a warning. The NaN case falls through, because both
        // comparisons are false for NaN.
        if (value >= 0.0 && value <= 1.0) {
            return value;
        }
        double fixed = Double.isNaN(value) ? 0.0 : Math.max(0.0, Math.min(1.0, value));
        warn(field, value, fixed);
        return fixed;
    }

    /**
     * Fills missing rarity rows and their missing {@code enabled} or {@code chance}
     * from the defaults, and clamps the chance.
     */
    private static final class FleeCheck {
        /**
         * Starts false and is only ever set to true, so it ends true if any row needed a fix.
         */
        boolean corrected;

        SafariConfig.FleeRarity entry(String name, SafariConfig.FleeRarity entry, SafariConfig.FleeRarity fallback) {
            if (entry == null) {
                corrected = true;
                // The returned default row comes from the caller's fresh FleeRarities, so it is
                // not shared with any other config.
                return fallback;
            }
            if (entry.enabled == null) {
                entry.enabled = fallback.enabled;
                corrected = true;
            }
            if (entry.chance == null) {
                entry.chance = fallback.chance;
                corrected = true;
            }
            // The missing chance is filled before clamping, so a default chance is also passed
            // through the range check.
            double chance = clampChance("capture.flee.rarities." + name + ".chance", entry.chance);
            // entry.chance is a boxed Double here; comparing it with a primitive unboxes it, so
            // the values are compared, not the references.
            if (chance != entry.chance) {
                entry.chance = chance;
                corrected = true;
            }
            return entry;
        }
    }

    // Events.

    /** Validates the event sections; swarm categories are fixed one by one. */
    private static boolean validateEvents(SafariConfig c) {
        boolean corrected = false;
        if (c.events == null) {
            c.events = new SafariConfig.Events();
            return true;
        }
        if (c.events.swarm == null) {
            c.events.swarm = new SafariConfig.Swarm();
            corrected = true;
        }
        if (c.events.fullMoon == null) {
            c.events.fullMoon = new SafariConfig.FullMoon();
            corrected = true;
        }
        if (c.events.downpour == null) {
            c.events.downpour = new SafariConfig.Downpour();
            corrected = true;
        }
        // Each event sub-check runs right after its section is ensured non-null, because the
        // sub-checks dereference the section without checking it.
        corrected |= validateDownpour(c.events.downpour);
        if (c.events.storm == null) {
            c.events.storm = new SafariConfig.Storm();
            corrected = true;
        }
        corrected |= validateStorm(c.events.storm);
        if (c.events.heatwave == null) {
            c.events.heatwave = new SafariConfig.Heatwave();
            corrected = true;
        }
        corrected |= validateHeatwave(c.events.heatwave);
        if (c.events.aurora == null) {
            c.events.aurora = new SafariConfig.Aurora();
            corrected = true;
        }
        corrected |= validateAurora(c.events.aurora);
        if (c.events.eggNests == null) {
            c.events.eggNests = new SafariConfig.EggNests();
            corrected = true;
        }
        corrected |= validateEggNests(c.events.eggNests);

        SafariConfig.Swarm swarm = c.events.swarm;
        if (!(swarm.chance >= 0.0) || !(swarm.chance <= 1.0)) {
            double fixed = Double.isNaN(swarm.chance) ? 0.0 : Math.max(0.0, Math.min(1.0, swarm.chance));
            warn("events.swarm.chance", swarm.chance, fixed);
            swarm.chance = fixed;
            corrected = true;
        }
        // The multiplier is kept in [1, 100] and NaN becomes 1.0. For example, 0.5 becomes 1.0 and
        // 250 becomes 100.
        if (!(swarm.weightMultiplier >= 1.0) || !(swarm.weightMultiplier <= MAX_SWARM_MULTIPLIER)) {
            double fixed = Double.isNaN(swarm.weightMultiplier) ? 1.0 : Math.max(1.0, Math.min(MAX_SWARM_MULTIPLIER, swarm.weightMultiplier));
            warn("events.swarm.weightMultiplier", swarm.weightMultiplier, fixed);
            swarm.weightMultiplier = fixed;
            corrected = true;
        }
        // Buckets are checked before the categories; the two are independent lists.
        corrected |= validateSwarmBuckets(swarm);
        if (swarm.rarities == null) {
            swarm.rarities = new SafariConfig.SwarmCategories();
            corrected = true;
        }
        // Must run before the four validateCategory calls, which read the categories without null
        // checks.
        corrected |= ensureSwarmCategories(swarm.rarities);
        corrected |= validateCategory("events.swarm.rarities.legendary", swarm.rarities.legendary);
        corrected |= validateCategory("events.swarm.rarities.mythical", swarm.rarities.mythical);
        corrected |= validateCategory("events.swarm.rarities.ultraBeast", swarm.rarities.ultraBeast);
        corrected |= validateCategory("events.swarm.rarities.paradox", swarm.rarities.paradox);
        if (swarm.weights == null) {
            swarm.weights = new SafariConfig.SpawnWeights();
            corrected = true;
        }
        SafariConfig.SpawnWeights swarmWeights = swarm.weights;
        if (swarmWeights.common < 0 || swarmWeights.uncommon < 0 || swarmWeights.rare < 0
                || swarmWeights.ultraRare < 0) {
            CobblemonSafari.LOGGER.warn("Negative events.swarm.weights in {}, using 0 for those", FILE_NAME);
            swarmWeights.common = Math.max(0, swarmWeights.common);
            swarmWeights.uncommon = Math.max(0, swarmWeights.uncommon);
            swarmWeights.rare = Math.max(0, swarmWeights.rare);
            swarmWeights.ultraRare = Math.max(0, swarmWeights.ultraRare);
            corrected = true;
        }
        if (swarm.excludeList == null) {
            swarm.excludeList = new ArrayList<>();
            corrected = true;
        }
        if (swarm.minNearby < 0) {
            warn("events.swarm.minNearby", swarm.minNearby, 0);
            swarm.minNearby = 0;
            corrected = true;
        }
        // For example, a check interval of 0 becomes 1 second and 600 becomes 300.
        if (swarm.checkEverySeconds < MIN_SWARM_CHECK_SECONDS || swarm.checkEverySeconds > MAX_SWARM_CHECK_SECONDS) {
            int fixed = Math.max(MIN_SWARM_CHECK_SECONDS, Math.min(MAX_SWARM_CHECK_SECONDS, swarm.checkEverySeconds));
            warn("events.swarm.checkEverySeconds", swarm.checkEverySeconds, fixed);
            swarm.checkEverySeconds = fixed;
            corrected = true;
        }

        SafariConfig.FullMoon moon = c.events.fullMoon;
        if (moon.types == null) {
            moon.types = new ArrayList<>();
            corrected = true;
        }
        // Full-moon weight is kept in [1, 20]; NaN becomes 1.0.
        if (!(moon.weightMultiplier >= 1.0)
                || !(moon.weightMultiplier <= MAX_FULL_MOON_MULTIPLIER)) {
            double fixed = Double.isNaN(moon.weightMultiplier) ? 1.0
                    : Math.max(1.0, Math.min(MAX_FULL_MOON_MULTIPLIER, moon.weightMultiplier));
            warn("events.fullMoon.weightMultiplier", moon.weightMultiplier, fixed);
            moon.weightMultiplier = fixed;
            corrected = true;
        }
        return corrected;
    }

    /** Clamps chance, weight and durations of the downpour. */
    private static boolean validateDownpour(SafariConfig.Downpour downpour) {
        boolean corrected = false;
        if (!(downpour.chance >= 0.0) || !(downpour.chance <= 1.0)) {
            double fixed = Double.isNaN(downpour.chance) ? 0.0 : Math.max(0.0, Math.min(1.0, downpour.chance));
            warn("events.downpour.chance", downpour.chance, fixed);
            downpour.chance = fixed;
            corrected = true;
        }
        // For example, a minimum of 0 becomes 1 and 200 becomes 120.
        if (downpour.minDurationMinutes < MIN_DOWNPOUR_MINUTES || downpour.minDurationMinutes > MAX_DOWNPOUR_MINUTES) {
            int fixed = Math.max(MIN_DOWNPOUR_MINUTES, Math.min(MAX_DOWNPOUR_MINUTES, downpour.minDurationMinutes));
            warn("events.downpour.minDurationMinutes", downpour.minDurationMinutes, fixed);
            downpour.minDurationMinutes = fixed;
            corrected = true;
        }
        // Checked against the already-clamped minimum. With min 90 and max 30, the max becomes 90;
        // with max 500, it becomes 120.
        if (downpour.maxDurationMinutes < downpour.minDurationMinutes || downpour.maxDurationMinutes > MAX_DOWNPOUR_MINUTES) {
            int fixed = Math.max(downpour.minDurationMinutes, Math.min(MAX_DOWNPOUR_MINUTES, downpour.maxDurationMinutes));
            warn("events.downpour.maxDurationMinutes", downpour.maxDurationMinutes, fixed);
            downpour.maxDurationMinutes = fixed;
            corrected = true;
        }
        if (downpour.types == null) {
            downpour.types = new ArrayList<>();
            corrected = true;
        }
        if (!(downpour.weightMultiplier >= 1.0)
                || !(downpour.weightMultiplier <= MAX_DOWNPOUR_MULTIPLIER)) {
            double fixed = Double.isNaN(downpour.weightMultiplier) ? 1.0
                    : Math.max(1.0, Math.min(MAX_DOWNPOUR_MULTIPLIER, downpour.weightMultiplier));
            warn("events.downpour.weightMultiplier", downpour.weightMultiplier, fixed);
            downpour.weightMultiplier = fixed;
            corrected = true;
        }
        return corrected;
    }

    /** Clamps the egg nest intervals, distances and durations and fills missing lists. */
    private static boolean validateEggNests(SafariConfig.EggNests nests) {
        boolean corrected = false;
        // For example, a nest check every 2 seconds becomes 5 and 7200 becomes 3600.
        if (nests.checkEverySeconds < MIN_NEST_CHECK_SECONDS || nests.checkEverySeconds > MAX_NEST_CHECK_SECONDS) {
            int fixed = Math.max(MIN_NEST_CHECK_SECONDS, Math.min(MAX_NEST_CHECK_SECONDS, nests.checkEverySeconds));
            warn("events.eggNests.checkEverySeconds", nests.checkEverySeconds, fixed);
            nests.checkEverySeconds = fixed;
            corrected = true;
        }
        if (!(nests.spawnChance >= 0.0) || !(nests.spawnChance <= 1.0)) {
            double fixed = Double.isNaN(nests.spawnChance) ? 0.0 : Math.max(0.0, Math.min(1.0, nests.spawnChance));
            warn("events.eggNests.spawnChance", nests.spawnChance, fixed);
            nests.spawnChance = fixed;
            corrected = true;
        }
        if (nests.minDistance < MIN_NEST_DISTANCE || nests.minDistance > MAX_NEST_DISTANCE) {
            int fixed = Math.max(MIN_NEST_DISTANCE, Math.min(MAX_NEST_DISTANCE, nests.minDistance));
            warn("events.eggNests.minDistance", nests.minDistance, fixed);
            nests.minDistance = fixed;
            corrected = true;
        }
        // Like the downpour durations, the max distance is kept between the clamped min distance
        // and 96, so the range never inverts.
        if (nests.maxDistance < nests.minDistance || nests.maxDistance > MAX_NEST_DISTANCE) {
            int fixed = Math.max(nests.minDistance, Math.min(MAX_NEST_DISTANCE, nests.maxDistance));
            warn("events.eggNests.maxDistance", nests.maxDistance, fixed);
            nests.maxDistance = fixed;
            corrected = true;
        }
        if (nests.exclusionRadius < MIN_NEST_EXCLUSION_RADIUS || nests.exclusionRadius > MAX_NEST_EXCLUSION_RADIUS) {
            int fixed = Math.max(MIN_NEST_EXCLUSION_RADIUS, Math.min(MAX_NEST_EXCLUSION_RADIUS, nests.exclusionRadius));
            warn("events.eggNests.exclusionRadius", nests.exclusionRadius, fixed);
            nests.exclusionRadius = fixed;
            corrected = true;
        }
        if (nests.lifetimeMinutes < MIN_NEST_MINUTES || nests.lifetimeMinutes > MAX_NEST_MINUTES) {
            int fixed = Math.max(MIN_NEST_MINUTES, Math.min(MAX_NEST_MINUTES, nests.lifetimeMinutes));
            warn("events.eggNests.lifetimeMinutes", nests.lifetimeMinutes, fixed);
            nests.lifetimeMinutes = fixed;
            corrected = true;
        }
        if (nests.hatchMinutes < MIN_NEST_MINUTES || nests.hatchMinutes > MAX_NEST_MINUTES) {
            int fixed = Math.max(MIN_NEST_MINUTES, Math.min(MAX_NEST_MINUTES, nests.hatchMinutes));
            warn("events.eggNests.hatchMinutes", nests.hatchMinutes, fixed);
            nests.hatchMinutes = fixed;
            corrected = true;
        }
        // Kept in [1, 10]; NaN becomes 1.0. For example, 0.5 becomes 1.0 and 15 becomes 10.
        if (!(nests.hatchSpeedMultiplier >= 1.0) || !(nests.hatchSpeedMultiplier <= MAX_HATCH_SPEED_MULTIPLIER)) {
            double fixed = Double.isNaN(nests.hatchSpeedMultiplier) ? 1.0
                    : Math.max(1.0, Math.min(MAX_HATCH_SPEED_MULTIPLIER, nests.hatchSpeedMultiplier));
            warn("events.eggNests.hatchSpeedMultiplier", nests.hatchSpeedMultiplier, fixed);
            nests.hatchSpeedMultiplier = fixed;
            corrected = true;
        }
        if (nests.excludedEggGroups == null) {
            nests.excludedEggGroups = new ArrayList<>();
            corrected = true;
        }
        if (nests.rarities == null) {
            nests.rarities = new SafariConfig.EggCategories();
            corrected = true;
        }

        if (nests.excludeList == null) {
            nests.excludeList = new ArrayList<>();
            corrected = true;
        }
        if (nests.hatchSpeedAbilities == null) {
            nests.hatchSpeedAbilities = new ArrayList<>();
            corrected = true;
        }
        return corrected;
    }

    /** Clamps chance, durations and glow of the aurora; fills missing lists. */
    private static boolean validateAurora(SafariConfig.Aurora aurora) {
        boolean corrected = false;
        if (!(aurora.chance >= 0.0) || !(aurora.chance <= 1.0)) {
            double fixed = Double.isNaN(aurora.chance) ? 0.0 : Math.max(0.0, Math.min(1.0, aurora.chance));
            warn("events.aurora.chance", aurora.chance, fixed);
            aurora.chance = fixed;
            corrected = true;
        }
        // The aurora uses literal bounds of 1 and 120 minutes rather than named constants; the
        // heatwave and storm checks use the same numbers.
        if (aurora.minDurationMinutes < 1 || aurora.minDurationMinutes > 120) {
            int fixed = Math.max(1, Math.min(120, aurora.minDurationMinutes));
            warn("events.aurora.minDurationMinutes", aurora.minDurationMinutes, fixed);
            aurora.minDurationMinutes = fixed;
            corrected = true;
        }
        // The max is clamped against the already-fixed min, so a min of 60 with a max of 10 yields
        // 60-60.
        if (aurora.maxDurationMinutes < aurora.minDurationMinutes || aurora.maxDurationMinutes > 120) {
            int fixed = Math.max(aurora.minDurationMinutes, Math.min(120, aurora.maxDurationMinutes));
            warn("events.aurora.maxDurationMinutes", aurora.maxDurationMinutes, fixed);
            aurora.maxDurationMinutes = fixed;
            corrected = true;
        }
        if (aurora.frozenTypes == null) {
            aurora.frozenTypes = new ArrayList<>();
            corrected = true;
        }
        if (aurora.otherTypes == null) {
            aurora.otherTypes = new ArrayList<>();
            corrected = true;
        }

        // Only a lower bound exists here, so any finite multiplier of 1 or more is kept as
        // written.
        if (!(aurora.shinyChanceMultiplier >= 1.0)) { // NaN fails the check too
            double fixed = 1.0;
            warn("events.aurora.shinyChanceMultiplier", aurora.shinyChanceMultiplier, fixed);
            aurora.shinyChanceMultiplier = fixed;
            corrected = true;
        }

        if (aurora.excludeList == null) {
            aurora.excludeList = new ArrayList<>();
            corrected = true;
        }
        if (aurora.frozenHabitats == null) {
            aurora.frozenHabitats = new ArrayList<>();
            corrected = true;
        }
        // For example, a glow of 90 seconds becomes 60 and -1 becomes 0.
        if (aurora.glowSeconds < 0 || aurora.glowSeconds > MAX_AURORA_GLOW_SECONDS) {
            int fixed = Math.max(0, Math.min(MAX_AURORA_GLOW_SECONDS, aurora.glowSeconds));
            warn("events.aurora.glowSeconds", aurora.glowSeconds, fixed);
            aurora.glowSeconds = fixed;
            corrected = true;
        }
        return corrected;
    }

    /** Clamps chance, durations and weight of the heatwave; fills missing lists. */
    private static boolean validateHeatwave(SafariConfig.Heatwave heatwave) {
        boolean corrected = false;
        if (!(heatwave.chance >= 0.0) || !(heatwave.chance <= 1.0)) {
            double fixed = Double.isNaN(heatwave.chance) ? 0.0 : Math.max(0.0, Math.min(1.0, heatwave.chance));
            warn("events.heatwave.chance", heatwave.chance, fixed);
            heatwave.chance = fixed;
            corrected = true;
        }
        if (heatwave.minDurationMinutes < 1 || heatwave.minDurationMinutes > 120) {
            int fixed = Math.max(1, Math.min(120, heatwave.minDurationMinutes));
            warn("events.heatwave.minDurationMinutes", heatwave.minDurationMinutes, fixed);
            heatwave.minDurationMinutes = fixed;
            corrected = true;
        }
        if (heatwave.maxDurationMinutes < heatwave.minDurationMinutes || heatwave.maxDurationMinutes > 120) {
            int fixed = Math.max(heatwave.minDurationMinutes, Math.min(120, heatwave.maxDurationMinutes));
            warn("events.heatwave.maxDurationMinutes", heatwave.maxDurationMinutes, fixed);
            heatwave.maxDurationMinutes = fixed;
            corrected = true;
        }
        if (heatwave.types == null) {
            heatwave.types = new ArrayList<>();
            corrected = true;
        }
        if (heatwave.habitats == null) {
            heatwave.habitats = new ArrayList<>();
            corrected = true;
        }
        // The heatwave weight is capped with the full-moon constant, so it is kept in [1, 20]; NaN
        // becomes 1.0.
        if (!(heatwave.weightMultiplier >= 1.0)
                || !(heatwave.weightMultiplier <= MAX_FULL_MOON_MULTIPLIER)) {
            double fixed = Double.isNaN(heatwave.weightMultiplier) ? 1.0
                    : Math.max(1.0, Math.min(MAX_FULL_MOON_MULTIPLIER, heatwave.weightMultiplier));
            warn("events.heatwave.weightMultiplier", heatwave.weightMultiplier, fixed);
            heatwave.weightMultiplier = fixed;
            corrected = true;
        }
        return corrected;
    }

    /** Clamps chance, durations and spawn settings of the storm; fills missing lists. */
    private static boolean validateStorm(SafariConfig.Storm storm) {
        boolean corrected = false;
        if (!(storm.chance >= 0.0) || !(storm.chance <= 1.0)) {
            double fixed = Double.isNaN(storm.chance) ? 0.0 : Math.max(0.0, Math.min(1.0, storm.chance));
            warn("events.storm.chance", storm.chance, fixed);
            storm.chance = fixed;
            corrected = true;
        }
        if (storm.minDurationMinutes < 1 || storm.minDurationMinutes > 120) {
            int fixed = Math.max(1, Math.min(120, storm.minDurationMinutes));
            warn("events.storm.minDurationMinutes", storm.minDurationMinutes, fixed);
            storm.minDurationMinutes = fixed;
            corrected = true;
        }
        if (storm.maxDurationMinutes < storm.minDurationMinutes || storm.maxDurationMinutes > 120) {
            int fixed = Math.max(storm.minDurationMinutes, Math.min(120, storm.maxDurationMinutes));
            warn("events.storm.maxDurationMinutes", storm.maxDurationMinutes, fixed);
            storm.maxDurationMinutes = fixed;
            corrected = true;
        }
        if (storm.types == null) {
            storm.types = new ArrayList<>();
            corrected = true;
        }

        if (storm.excludeList == null) {
            storm.excludeList = new ArrayList<>();
            corrected = true;
        }
        if (storm.habitats == null) {
            storm.habitats = new ArrayList<>();
            corrected = true;
        }
        // The altitude is kept in [0, 256]; for example, 300 becomes 256.
        if (storm.minAltitudeAboveSea < 0 || storm.minAltitudeAboveSea > MAX_STORM_ALTITUDE) {
            int fixed = Math.max(0, Math.min(MAX_STORM_ALTITUDE, storm.minAltitudeAboveSea));
            warn("events.storm.minAltitudeAboveSea", storm.minAltitudeAboveSea, fixed);
            storm.minAltitudeAboveSea = fixed;
            corrected = true;
        }
        if (storm.checkEverySeconds < MIN_STORM_CHECK_SECONDS || storm.checkEverySeconds > MAX_STORM_CHECK_SECONDS) {
            int fixed = Math.max(MIN_STORM_CHECK_SECONDS, Math.min(MAX_STORM_CHECK_SECONDS, storm.checkEverySeconds));
            warn("events.storm.checkEverySeconds", storm.checkEverySeconds, fixed);
            storm.checkEverySeconds = fixed;
            corrected = true;
        }
        if (!(storm.spawnChance >= 0.0) || !(storm.spawnChance <= 1.0)) {
            double fixed = Double.isNaN(storm.spawnChance) ? 0.0 : Math.max(0.0, Math.min(1.0, storm.spawnChance));
            warn("events.storm.spawnChance", storm.spawnChance, fixed);
            storm.spawnChance = fixed;
            corrected = true;
        }
        if (storm.maxNearby < 0) {
            warn("events.storm.maxNearby", storm.maxNearby, 0);
            storm.maxNearby = 0;
            corrected = true;
        }
        // For example, a cooldown of 900 seconds becomes 600; 0 is accepted.
        if (storm.lightningCooldownSeconds < 0 || storm.lightningCooldownSeconds > MAX_LIGHTNING_COOLDOWN_SECONDS) {
            int fixed = Math.max(0, Math.min(MAX_LIGHTNING_COOLDOWN_SECONDS, storm.lightningCooldownSeconds));
            warn("events.storm.lightningCooldownSeconds", storm.lightningCooldownSeconds, fixed);
            storm.lightningCooldownSeconds = fixed;
            corrected = true;
        }
        return corrected;
    }

    /** Fills missing swarm categories from the defaults. */
    private static boolean ensureSwarmCategories(SafariConfig.SwarmCategories categories) {
        // A missing category is filled with the matching object from this fresh default set, so it
        // is not shared with another config.
        SafariConfig.SwarmCategories defaults = new SafariConfig.SwarmCategories();
        boolean corrected = false;
        if (categories.legendary == null) {
            categories.legendary = defaults.legendary;
            corrected = true;
        }
        if (categories.mythical == null) {
            categories.mythical = defaults.mythical;
            corrected = true;
        }
        if (categories.ultraBeast == null) {
            categories.ultraBeast = defaults.ultraBeast;
            corrected = true;
        }
        if (categories.paradox == null) {
            categories.paradox = defaults.paradox;
            corrected = true;
        }
        return corrected;
    }

    /**
     * Canonicalises {@code buckets} ({@link SwarmRules#canonicalRarity}) and drops repeats;
     * invalid entries are dropped with a warning, and an empty list is warned about.
     */
    private static boolean validateSwarmBuckets(SafariConfig.Swarm swarm) {
        // A null list gets the defaults of a fresh Swarm, and the method returns at once without
        // canonicalising them.
        if (swarm.buckets == null) {
            swarm.buckets = new SafariConfig.Swarm().buckets;
            return true;
        }
        List<String> fixed = new ArrayList<>();
        for (String value : swarm.buckets) {
            // A null result means the entry is not a recognised rarity. That entry is dropped, and
            // the warning lists the four accepted names.
            String canonical = SwarmRules.canonicalRarity(value);
            if (canonical == null) {
                CobblemonSafari.LOGGER.warn(
                        "Invalid events.swarm.buckets entry \"{}\" in {}, dropped (expected common, uncommon, rare or ultra-rare)",
                        value, FILE_NAME);
                continue;
            }
            // Repeats are checked after canonicalising, so two spellings that map to the same
            // rarity keep only the first.
            if (!fixed.contains(canonical)) {
                fixed.add(canonical);
            }
        }
        // An empty result is kept and only warned about; it does not count as a repair unless
        // entries were actually dropped or changed.
        if (fixed.isEmpty()) {
            CobblemonSafari.LOGGER.warn(
                    "events.swarm.buckets in {} allows no bucket: no swarm will be drawn", FILE_NAME);
        }
        // List equality compares the elements in order, so a valid, already-canonical list returns
        // false and does not by itself trigger a rewrite.
        if (fixed.equals(swarm.buckets)) {
            return false;
        }
        swarm.buckets = fixed;
        return true;
    }

    /**
     * Every range repair logs through this one format: the field path, the rejected value, the
     * file name and the replacement that was stored.
     */
    private static void warn(String field, Object bad, Object replacement) {
        CobblemonSafari.LOGGER.warn("Invalid {}={} in {}, using {}", field, bad, FILE_NAME, replacement);
    }
}
