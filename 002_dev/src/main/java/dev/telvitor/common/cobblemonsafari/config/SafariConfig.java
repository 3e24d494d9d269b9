/*
 * Server-wide settings as a tree of plain public fields: each nested static class is one section,
 * and field initializers give the default values. Several defaults come from SafariConfigManager
 * constants, so class and manager share one source for them. Spawns and Specials both extend
 * SpeciesRulesSection and so carry the same special-category and excluded-species keys. Every list
 * default is an ArrayList copied from List.of, so the live lists can be changed in place even
 * though the List.of source cannot.
 */
package dev.telvitor.common.cobblemonsafari.config;

import dev.telvitor.common.cobblemonsafari.bounty.BountyKind;
import dev.telvitor.common.cobblemonsafari.reset.ResetMode;
import dev.telvitor.common.cobblemonsafari.worldgen.IslandRelief;

import java.util.ArrayList;
import java.util.List;

/**
 * SERVER/GLOBAL settings.
 */
public class SafariConfig {

    /**
     * Starts at the manager's current version, so a freshly built default config never looks
     * outdated.
     */
    public int configVersion = SafariConfigManager.CURRENT_CONFIG_VERSION;
    public Hunt hunt = new Hunt();
    public Tickets tickets = new Tickets();
    public Gate gate = new Gate();
    public Balls balls = new Balls();

    public Battles battles = new Battles();

    public Capture capture = new Capture();
    public Protection protection = new Protection();
    public Spawns spawns = new Spawns();
    public Specials specials = new Specials();
    public Events events = new Events();
    public Points points = new Points();
    public RestHouses restHouses = new RestHouses();
    public EscapeRope escapeRope = new EscapeRope();
    public Reset reset = new Reset();
    public Missions missions = new Missions();

    public static class Hunt {
        public int maxDurationSeconds = 7200; // 2 h
        public Timer timer = new Timer();
        /**
         * Ordered from 900 s (15 min) down to 10 s; wrapping in ArrayList keeps the list mutable,
         * since List.of alone is immutable.
         */
        public List<Integer> warningsAtSeconds = new ArrayList<>(List.of(900, 600, 300, 60, 30, 10));
        public ExitDestination exitDestination = ExitDestination.RETURN_POINT;
        public boolean exemptCreativeAndSpectator = true;
    }

    public static class Timer {
        public boolean pauseWhileOffline = true;
        public boolean pauseInRestHouses = true;
        public boolean pauseDuringTravel = true;
    }

    public static class Balls {
        /**
         * Item ids carry their namespace, as the loan's ballItem below does.
         */
        public List<String> allowed = new ArrayList<>(List.of("cobblemon:safari_ball", "cobblemon:master_ball"));
        public Loan loan = new Loan();
    }

    public static class Battles {
        public boolean enabled = true;
        public boolean fishingStartsBattle = false;
        /**
         * 120 s, two minutes.
         */
        public int graceSeconds = 120;
    }

    public static class Events {
        public Swarm swarm = new Swarm();
        public FullMoon fullMoon = new FullMoon();
        public Downpour downpour = new Downpour();
        public Storm storm = new Storm();
        public Heatwave heatwave = new Heatwave();
        public Aurora aurora = new Aurora();
        public EggNests eggNests = new EggNests();
    }

    public static class Swarm {
        public boolean enabled = true;
        /**
         * Like the other chance fields in this class, the default is written as a fraction between
         * 0 and 1.
         */
        public double chance = 0.50;
        /**
         * Bucket names use the hyphenated "ultra-rare" spelling, while the weight and slot classes
         * use the field name ultraRare.
         */
        public List<String> buckets = new ArrayList<>(List.of("uncommon", "rare", "ultra-rare"));
        public SwarmCategories rarities = new SwarmCategories();
        public SpawnWeights weights = new SpawnWeights();
        public List<String> excludeList = new ArrayList<>();
        public double weightMultiplier = 10.0;
        public int maxNearby = 10;
        /**
         * Nothing in this class keeps minNearby at or below maxNearby; the defaults are 4 and 10.
         */
        public int minNearby = 4;
        // Seconds between swarm maintenance passes.
        public int checkEverySeconds = 5;
    }

    public static class SwarmCategories {
        /**
         * This DEFAULT_CAP is 0, unlike SpecialCategory.DEFAULT_CAP of 1; paradox is the only
         * category here that starts with allowSpawn true.
         */
        public static final int DEFAULT_CAP = 0;
        public SpecialCategory legendary = SpecialCategory.of(false, DEFAULT_CAP);
        public SpecialCategory mythical = SpecialCategory.of(false, DEFAULT_CAP);
        public SpecialCategory ultraBeast = SpecialCategory.of(false, DEFAULT_CAP);
        public SpecialCategory paradox = SpecialCategory.of(true, DEFAULT_CAP);
    }

    public static class FullMoon {
        public boolean enabled = true;
        public List<String> types = new ArrayList<>(List.of("fairy", "ghost", "dark", "psychic"));
        public double weightMultiplier = 3.0;
    }

    public static class Downpour {
        public boolean enabled = true;
        public double chance = 0.15;
        public int minDurationMinutes = 5;
        /**
         * The default duration range is 5 to 10 minutes; the other events use the same min/max
         * pair.
         */
        public int maxDurationMinutes = 10;
        public List<String> types = new ArrayList<>(List.of("water", "electric"));
        public double weightMultiplier = 2.0;
    }

    public static class Aurora {
        public boolean enabled = true;
        public double chance = 0.10;
        public int minDurationMinutes = 3;
        public int maxDurationMinutes = 6;
        public List<String> frozenTypes = new ArrayList<>(List.of("ice"));
        public List<String> otherTypes = new ArrayList<>(List.of("psychic", "fairy"));
        public double shinyChanceMultiplier = 4.0;
        // Species never aurora-boosted, e.g. ["cobblemon:glalie"].
        public List<String> excludeList = new ArrayList<>();
        /**
         * Habitat ids use the cobblemon_safari namespace, as in Heatwave and Storm.
         */
        public List<String> frozenHabitats = new ArrayList<>(List.of(
                "cobblemon_safari:glacier", "cobblemon_safari:snowfield", "cobblemon_safari:taiga"));
        /**
         * 20 seconds.
         */
        public int glowSeconds = 20;
    }

    public static class EggNests {
        public boolean enabled = true;
        public int checkEverySeconds = 30;
        public double spawnChance = 0.05;
        public int minDistance = 24;
        public int maxDistance = 48;
        /**
         * The 128 default is well above maxDistance of 48.
         */
        public int exclusionRadius = 128;
        /**
         * 20 minutes.
         */
        public int lifetimeMinutes = 20;
        public boolean firstComeFirstServed = true;
        // Egg groups by name.
        public List<String> excludedEggGroups = new ArrayList<>(List.of("undiscovered"));
        public EggCategories rarities = new EggCategories();
        // Species never nested, e.g. ["cobblemon:ditto"].
        public List<String> excludeList = new ArrayList<>();
        public int hatchMinutes = 10;
        /**
         * The ability id is written without namespace or underscore.
         */
        public List<String> hatchSpeedAbilities = new ArrayList<>(List.of("flamebody"));
        public double hatchSpeedMultiplier = 2.0;
    }

    /**
     * Plain booleans with no cap, unlike the SpecialCategory pairs used by spawns and specials.
     */
    public static class EggCategories {
        public boolean legendary = false;
        public boolean mythical = false;
        public boolean ultraBeast = false;
        public boolean paradox = false;
    }

    public static class Heatwave {
        public boolean enabled = true;
        public double chance = 0.15;
        public int minDurationMinutes = 4;
        public int maxDurationMinutes = 8;
        public List<String> types = new ArrayList<>(List.of("fire", "ground"));
        /**
         * Volcanic is listed here and in Storm.habitats.
         */
        public List<String> habitats = new ArrayList<>(List.of(
                "cobblemon_safari:dunes",
                "cobblemon_safari:volcanic",
                "cobblemon_safari:badlands",
                "cobblemon_safari:savanna"
        ));
        public double weightMultiplier = 2.0;
    }

    public static class Storm {
        public boolean enabled = true;
        public double chance = 0.50;
        public int minDurationMinutes = 3;
        public int maxDurationMinutes = 8;
        public List<String> types = new ArrayList<>(List.of("electric", "dragon"));
        public List<String> excludeList = new ArrayList<>();
        public List<String> habitats = new ArrayList<>(List.of(
                "cobblemon_safari:peaks",
                "cobblemon_safari:rocky_hills",
                "cobblemon_safari:volcanic"
        ));
        /**
         * 45 blocks above sea level.
         */
        public int minAltitudeAboveSea = 45;
        public int checkEverySeconds = 15;
        public double spawnChance = 0.25;
        public int maxNearby = 2;
        public boolean lightning = true;
        /**
         * 30 seconds.
         */
        public int lightningCooldownSeconds = 30;
    }

    /**
     * Shared base for Spawns and Specials, giving both the same legendary, mythical, ultraBeast
     * and paradox keys plus an excludedSpecies list. The first three use the no-arg
     * SpecialCategory, so they start at allowSpawn false and cap 1.
     */
    public abstract static class SpeciesRulesSection {
        public static final boolean PARADOX_DEFAULT_ALLOWED = true;
        public static final int PARADOX_DEFAULT_CAP = 0;

        public SpecialCategory legendary = new SpecialCategory();
        public SpecialCategory mythical = new SpecialCategory();
        public SpecialCategory ultraBeast = new SpecialCategory();
        /**
         * Paradox is the odd one out: allowed by default, with a cap of 0 instead of 1.
         */
        public SpecialCategory paradox = SpecialCategory.of(PARADOX_DEFAULT_ALLOWED, PARADOX_DEFAULT_CAP);
        public List<String> excludedSpecies = new ArrayList<>();
    }

    public static class Spawns extends SpeciesRulesSection {
        public boolean nativeSpawns = true;
        public int maxSameSpeciesNearby = 4;
        public double spawnRateMultiplier = 2.0;
        public double pokemonPerChunkMultiplier = 2.0;
        // Weight multiplier for species already caught.
        public double caughtSpeciesWeight = SafariConfigManager.DEFAULT_CAUGHT_SPECIES_WEIGHT;
        public int snackClearRadius = SafariConfigManager.DEFAULT_SNACK_CLEAR_RADIUS;
        public double snackDensityMultiplier = SafariConfigManager.DEFAULT_SNACK_DENSITY_MULTIPLIER;
    }

    /**
     * The no-arg constructor gives allowSpawn false and cap DEFAULT_CAP of 1; of() overwrites
     * both, so callers choose each value directly.
     */
    public static class SpecialCategory {
        public static final int DEFAULT_CAP = 1;
        public boolean allowSpawn = false;
        public int maxSpawnPerPokemon = DEFAULT_CAP;

        public static SpecialCategory of(boolean allowSpawn, int cap) {
            SpecialCategory category = new SpecialCategory();
            category.allowSpawn = allowSpawn;
            category.maxSpawnPerPokemon = cap;
            return category;
        }
    }

    public static class Reset {
        public boolean enabled = true;
        public int hour = 4;
        public String timeZone = "";
        public IslandRelief relief = IslandRelief.GENTLE;
        public ResetMode mode = ResetMode.LIVE;
        public int maxWaitMinutes = 60;
        /**
         * 300 seconds, five minutes; maxWaitMinutes above is 60.
         */
        public int countdownSeconds = 300;
    }

    public static class Gate {
        public boolean allowEntry = true;
        public boolean spawnWarden = true;
        /**
         * Each entry is one string: a species name followed by a level=30 option.
         */
        public List<String> companions = new ArrayList<>(List.of(
                "kangaskhan level=30",
                "tauros level=30",
                "chansey level=30"
        ));
        public int roamRadius = 8;
    }

    public static class Points {
        public boolean enabled = true;
        public CatchPoints perCatch = new CatchPoints();
        /**
         * 50 points for specials and 250 for shinies, on top of perCatch.
         */
        public int specialBonus = 50;
        public int shinyBonus = 250;
    }

    public static class CatchPoints {
        /**
         * Catch points by rarity: 10, 20, 50, 120.
         */
        public int common = 10;
        public int uncommon = 20;
        public int rare = 50;
        public int ultraRare = 120;
    }

    public static class Missions {
        public boolean enabled = true;
        public int count = 3;
        /**
         * Eleven kinds are listed; wrapping in ArrayList lets the list be edited in place.
         */
        public List<BountyKind> allowedKinds = new ArrayList<>(List.of(
                BountyKind.SPECIES,
                BountyKind.TYPE,
                BountyKind.SPECIAL,
                BountyKind.HABITAT,
                BountyKind.ANY,
                BountyKind.DIFFERENT,
                BountyKind.OUT_OF_BATTLE,
                BountyKind.NIGHT,
                BountyKind.EVOLVED,
                BountyKind.LEVEL,
                BountyKind.FISHING
        ));
        /**
         * 200 points.
         */
        public int allMissionsBonusPoints = 200;
        public BountyKinds kinds = new BountyKinds();
        public BountySpeciesFilter speciesFilter = new BountySpeciesFilter();
        public BountySwap swap = new BountySwap();
    }

    public static class EscapeRope {
        public boolean enabled = true;
        public boolean toRestHouse = true;
    }

    public static class RestHouses {
        public boolean prebuild = true;
        public Travel travel = new Travel();
    }

    public static class Travel {
        public boolean guide = true;
        /**
         * Both travel timing defaults come from manager constants.
         */
        public int cooldownSeconds = SafariConfigManager.DEFAULT_TRAVEL_COOLDOWN_SECONDS;
        public int cinematicSeconds = SafariConfigManager.DEFAULT_TRAVEL_CINEMATIC_SECONDS;
    }

    public static class Capture {
        /**
         * A multiplier of 3.0.
         */
        public double safariBallOutOfBattleMultiplier = 3.0;
        public Marks marks = new Marks();
        public Flee flee = new Flee();
    }

    public static class Marks {

        public boolean safari = true;
        public boolean special = true;
        public boolean swarm = true;
        public boolean fullMoon = true;
        public boolean downpour = true;
        public boolean storm = true;
        public boolean aurora = true;
        public boolean angler = true;
        public boolean nest = true;
    }

    public static class Flee {
        public boolean enabled = true;
        public double perFailedBall = 0.05;
        public double maxChance = 0.35;
        public boolean shinies = false;
        public FleeRarities rarities = new FleeRarities();
    }

    public static class FleeRarities {
        /**
         * The four ordinary rarities start enabled with chances 0.05 to 0.12; legendary, mythical,
         * ultraBeast and paradox start disabled with 0.18 to 0.25.
         */
        public FleeRarity common = new FleeRarity(true, 0.05);
        public FleeRarity uncommon = new FleeRarity(true, 0.08);
        public FleeRarity rare = new FleeRarity(true, 0.10);
        public FleeRarity ultraRare = new FleeRarity(true, 0.12);
        public FleeRarity legendary = new FleeRarity(false, 0.25);
        public FleeRarity mythical = new FleeRarity(false, 0.25);
        public FleeRarity ultraBeast = new FleeRarity(false, 0.20);
        public FleeRarity paradox = new FleeRarity(false, 0.18);
    }

    public static class FleeRarity {
        /**
         * Boxed types, so unlike the primitive fields elsewhere these can hold null.
         */
        public Boolean enabled;
        public Double chance;

        /**
         * Leaves enabled and chance null; only the two-argument constructor fills them.
         */
        public FleeRarity() {
        }

        public FleeRarity(boolean enabled, double chance) {
            this.enabled = enabled;
            this.chance = chance;
        }
    }

    public static class Specials extends SpeciesRulesSection {
        public boolean enabled = true;
        /**
         * Default comes from SafariConfigManager.DEFAULT_ROTATION_MINUTES.
         */
        public int rotationMinutes = SafariConfigManager.DEFAULT_ROTATION_MINUTES;
        public SpecialSlots slots = new SpecialSlots();
        public SpecialSpawn spawn = new SpecialSpawn();
    }

    /**
     * Slot counts rise with rarity: 0, 1, 2, 3.
     */
    public static class SpecialSlots {
        public int common = 0;
        public int uncommon = 1;
        public int rare = 2;
        public int ultraRare = 3;
    }

    public static class SpecialSpawn {
        public int checkEverySeconds = 15;
        public double chance = 0.35;
        public int maxAroundPlayer = 2;
        public SpawnWeights weights = new SpawnWeights();
    }

    /**
     * The same class serves Swarm.weights and SpecialSpawn.weights; each has its own instance, and
     * common carries weight 0 in both.
     */
    public static class SpawnWeights {
        public int common = 0;
        public int uncommon = 10;
        public int rare = 4;
        public int ultraRare = 1;
    }

    public static class Loan {
        /**
         * A count of 0 by default.
         */
        public int count = 0;
        public String ballItem = "cobblemon:safari_ball";
    }

    public static class Tickets {
        /**
         * 1800 s, 30 minutes.
         */
        public int defaultDurationSeconds = 1800;
        public int minAddedSeconds = 1200; // 20 min
        public boolean addToCurrentHunt = true;
        /**
         * 14,400 s, four hours.
         */
        public int maxBankedSeconds = 14_400;
        public boolean refundUnusedTimeOnLeave = true;
        public TicketLoot loot = new TicketLoot();
    }

    public static class TicketLoot {
        // Loot tables that can yield a ticket, each with its chance.
        public boolean enabled = true;
        /**
         * Five sources; two table strings end with "/" while the others name a single table.
         */
        public List<TicketLoot.Source> sources = new ArrayList<>(List.of(
                TicketLoot.Source.of("minecraft:chests/village/", 0.04),
                TicketLoot.Source.of("minecraft:chests/village/village_savanna_house", 0.10),
                TicketLoot.Source.of("minecraft:chests/desert_pyramid", 0.12),
                TicketLoot.Source.of("minecraft:chests/jungle_temple", 0.12),
                TicketLoot.Source.of("cobblemon:ruins/common/", 0.18)
        ));

        /**
         * Static, so it is not part of a config instance's fields; List.of makes it immutable. It
         * holds eight sources with lower chances for the temple and ruins tables than the current
         * defaults.
         */
        static final List<TicketLoot.Source> PRE_1_3_DEFAULTS = List.of(
                TicketLoot.Source.of("minecraft:chests/village/village_plains_house", 0.05),
                TicketLoot.Source.of("minecraft:chests/village/village_savanna_house", 0.08),
                TicketLoot.Source.of("minecraft:chests/village/village_desert_house", 0.05),
                TicketLoot.Source.of("minecraft:chests/village/village_taiga_house", 0.05),
                TicketLoot.Source.of("minecraft:chests/village/village_snowy_house", 0.05),
                TicketLoot.Source.of("minecraft:chests/desert_pyramid", 0.10),
                TicketLoot.Source.of("minecraft:chests/jungle_temple", 0.10),
                TicketLoot.Source.of("cobblemon:ruins/common/", 0.15)
        );

        public static class Source {
            public String table = "";
            public double chance = 0D;

            /**
             * Package-private factory used only to build the default lists above.
             */
            static TicketLoot.Source of(String table, double chance) {
                TicketLoot.Source source = new TicketLoot.Source();
                source.table = table;
                source.chance = chance;
                return source;
            }
        }
    }

    public static class Protection {
        public boolean invulnerablePlayers = true;
        public boolean invulnerablePokemon = true;
        public boolean hunger = false;
        public boolean protectBlocks = true;
        // Block items allowed on the island despite the block protection above.
        public List<String> placeableBlocks = new ArrayList<>(List.of(
                "cobblemon:poke_cake",
                "cobblemon:poke_snack"
        ));
        /**
         * Of the ten interaction flags, only berries, apricorns and galaricaNuts default to true.
         */
        public Interact interact = new Interact();
    }

    public static class Interact {
        public boolean berries = true;
        public boolean apricorns = true;
        public boolean galaricaNuts = true;
        public boolean mints = false;
        public boolean revivalHerbs = false;
        public boolean medicinalLeeks = false;
        public boolean vivichokes = false;
        public boolean heartyGrains = false;
        public boolean bugwort = false;
        public boolean roots = false;
    }
}
