package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/** Today's featured specials: few, stable, weighted by rarity. */
public final class FeaturedRotation {

    /**
     * Multiplied by the period at the seed step and then XORed with the world salt, so consecutive
     * periods seed the Random far apart.
     */
    private static final long ROTATION_SEED_MIX = 0x9E3779B97F4A7C15L;
    private static final long MILLIS_PER_MINUTE = 60_000L;

    /** Retry delay after a failed (empty) index scan. */
    private static final long EMPTY_INDEX_RETRY_MILLIS = 30_000L;

    /** Whether to feature species with no natural wild spawn. */
    private static final boolean INCLUDE_WITHOUT_NATURAL_SPAWN = true;

    /** Chance for each slot to take an evolution-line species while plain ones are left. */
    private static final double CROWDING_SLOT_CHANCE = 0.25;

    /** currentPeriod is [[Long.MIN_VALUE]] until the first draw. */
    @Nullable private static Map<ResourceLocation, HabitatEntry> index;
    @Nullable private static List<HabitatEntry> current;
    private static long currentPeriod = Long.MIN_VALUE;

    /** Retry throttle for an index scan that came back empty. */
    private static long lastEmptyBuildMillis;

    /**
     * True only after an empty scan. Only then does index() apply the retry delay; a successful
     * build clears it.
     */
    private static boolean emptyBuildPending;

    /**
     * The schedule anchor: rotation [[base]] begins at [[anchorMillis]] and
     * advances by one every rotation length. Read from the world state.
     */
    private record Schedule(long base, long anchorMillis) {}

    /**
     * Volatile and replaced as a whole record, so a reader never mixes base and anchor from two
     * schedules. Until attach() runs, periods count from the epoch.
     */
    private static volatile Schedule schedule = new Schedule(0L, 0L);

    private FeaturedRotation() {
    }

    /**
     * Clears the empty-scan throttle too, so the next index() call rescans at once. The revision
     * bump makes the sync resend even if the redraw picks the same species.
     */
    public static void invalidate() {
        index = null;
        current = null;
        currentPeriod = Long.MIN_VALUE;
        emptyBuildPending = false;
        revision++;
    }

    /**
     * Counter bumped whenever the featured set changes or is reset. The sync
     * ticker compares it to decide when to re-send.
     */
    private static long revision;

    public static long revision() {
        return revision;
    }

    /** Adopt the persisted schedule. */
    public static void attach(MinecraftServer server) {
        SafariWorldState state = SafariWorldState.get(server);
        schedule = new Schedule(state.rotationOffset(), state.rotationAnchorMillis());
    }

    /**
     * Operator skip: jump to the next rotation now and restart the schedule
     * from this moment, so the full interval is spent on the new rotation.
     */
    public static void forceNext(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Read from the old schedule before it is replaced. For example, during period 5 this
        // gives next = 6, and schedule (6, now) keeps currentPeriod() at 6 for one full length.
        long next = currentPeriod() + 1;
        SafariWorldState.get(server).restartRotation(next, now);
        schedule = new Schedule(next, now);
        // The currentPeriod field is left alone; the null alone makes today() redraw.
        current = null; // redraw for the new period
        revision++;
    }

    public static Map<ResourceLocation, HabitatEntry> index(MinecraftServer server) {
        if (index == null) {
            long now = System.currentTimeMillis();
            // Example: a scan comes back empty at time t. Calls before t + 30 s return an empty
            // map without scanning, and the first call after that scans again.
            if (emptyBuildPending && now - lastEmptyBuildMillis < EMPTY_INDEX_RETRY_MILLIS) {
                return Map.of(); // don't re-scan every tick, but do retry later
            }
            Map<ResourceLocation, HabitatEntry> built =
                    SafariHabitatIndex.build(server, INCLUDE_WITHOUT_NATURAL_SPAWN);
            if (built.isEmpty()) {
                emptyBuildPending = true;
                lastEmptyBuildMillis = now;
                return built; // deliberately not cached: next call retries
            }
            emptyBuildPending = false;
            index = built;
        }
        return index;
    }

    public static List<HabitatEntry> today(MinecraftServer server) {
        if (!SafariConfigManager.get().specials.enabled) {
            return List.of();
        }
        long period = currentPeriod();
        // Redraws when the clock crosses a rotation boundary or after a reset or forceNext.
        if (current == null || period != currentPeriod) {
            Map<ResourceLocation, HabitatEntry> available = index(server);
            if (available.isEmpty()) {
                return List.of(); // failed scan: retry next time
            }
            SafariWorldState state = SafariWorldState.get(server);
            // The exclusion set is snapshotted before this period's picks are recorded below.
            current = draw(available, period, state.rotationSalt(),
                    Set.copyOf(state.excludedFromSpecials(period)));
            state.recordSpecials(period, current.stream()
                    .map(entry -> entry.species().getResourceIdentifier().toString())
                    .toList());
            currentPeriod = period;
            revision++;
            CobblemonSafari.LOGGER.info("Safari specials for rotation {}: {}", period,
                    current.stream().map(entry -> entry.species().getResourceIdentifier().toString()).toList());
        }
        return current;
    }

    /** Current rotation by the clock, without forcing the index build. */
    public static long period() {
        return currentPeriod();
    }

    /** Millis until the next rotation. */
    public static long millisUntilNextRotation() {
        long length = rotationLengthMillis();
        // Example: a 60-minute length is 3,600,000 ms. At 5,400,000 ms past the anchor, floorMod
        // gives 1,800,000, so 1,800,000 ms remain. The result lies in (0, length]; a length of
        // zero throws ArithmeticException.
        return length - Math.floorMod(System.currentTimeMillis() - schedule.anchorMillis(), length);
    }

    /** Current rotation index on the persisted schedule. */
    private static long currentPeriod() {
        Schedule running = schedule;
        // floorDiv rounds down, so times before the anchor give periods below base. Example: base
        // 10, 90 minutes after the anchor with 60-minute rotations gives 11.
        return running.base()
                + Math.floorDiv(System.currentTimeMillis() - running.anchorMillis(), rotationLengthMillis());
    }

    public static long rotationLengthMillis() {
        // The int minutes value is widened to long by the multiplication, so large values don't
        // overflow int.
        return SafariConfigManager.get().specials.rotationMinutes * MILLIS_PER_MINUTE;
    }

    private static List<HabitatEntry> draw(
            Map<ResourceLocation, HabitatEntry> index,
            long period,
            long salt,
            Set<String> excluded) {
        SafariConfig.Specials config = SafariConfigManager.get().specials;
        // The seed depends only on salt and period, so a redraw in the same period with identical
        // inputs repeats the same picks.
        Random random = new Random(salt ^ (period * ROTATION_SEED_MIX));

        Map<Rarity, List<HabitatEntry>> pools = new EnumMap<>(Rarity.class);
        Map<Rarity, List<HabitatEntry>> recentPools = new EnumMap<>(Rarity.class);
        for (Rarity rarity : Rarity.values()) {
            pools.put(rarity, new ArrayList<>());
            recentPools.put(rarity, new ArrayList<>());
        }
        // With no common slots, common species are kept out of both pools, so the recent fallback
        // can't pick them either.
        boolean commonWanted = config.slots.common > 0;
        for (HabitatEntry entry : index.values()) {
            if (entry.rarity() == Rarity.COMMON && !commonWanted) {
                continue;
            }
            if (!SpeciesRules.isAllowed(entry.species(), SpawnSource.FEATURED)) {
                continue;
            }
            if (!entry.natural() && !INCLUDE_WITHOUT_NATURAL_SPAWN) {
                continue;
            }
            // Recently featured species go to a separate pool, used only
            // when fresh species run out.
            boolean recent = excluded.contains(entry.species().getResourceIdentifier().toString());
            (recent ? recentPools : pools).get(entry.rarity()).add(entry);
        }
        // Shuffles run in Rarity.values() order from one Random. Reordering these calls changes
        // every draw for a given seed.
        for (Rarity rarity : Rarity.values()) {
            List<HabitatEntry> pool = pools.get(rarity);
            Collections.shuffle(pool, random);
            // Keep evolution lines from crowding a tier.
            pools.put(rarity, limitCrowdingLines(pool, random));
            Collections.shuffle(recentPools.get(rarity), random);
        }

        List<HabitatEntry> picked = new ArrayList<>();
        Set<ResourceKey<Biome>> usedHabitats = new HashSet<>();
        int carried = 0;
        // Rarest first: unused slots carry down to the next tier.
        carried = fill(pools.get(Rarity.ULTRA_RARE), config.slots.ultraRare + carried, picked, usedHabitats);
        carried = fill(pools.get(Rarity.RARE), config.slots.rare + carried, picked, usedHabitats);
        carried = fill(pools.get(Rarity.UNCOMMON), config.slots.uncommon + carried, picked, usedHabitats);
        // Slots left over from the uncommon tier skip the common pool. They are added to common's
        // own leftovers for the fallback. Example: uncommon 3 slots with 1 species leaves 2;
        // common fills its 2, so 2 go to the fallback.
        carried = carried + fill(pools.get(Rarity.COMMON), config.slots.common, picked, usedHabitats);

        if (carried > 0) {
            // Remaining slots fall back to recently featured species, in the
            // same rarest-first order with one shared budget.
            carried = fill(recentPools.get(Rarity.ULTRA_RARE), carried, picked, usedHabitats);
            carried = fill(recentPools.get(Rarity.RARE), carried, picked, usedHabitats);
            carried = fill(recentPools.get(Rarity.UNCOMMON), carried, picked, usedHabitats);
            // Leftover slots after this stay empty, so the result can be shorter than the
            // configured total.
            fill(recentPools.get(Rarity.COMMON), carried, picked, usedHabitats);
        }

        // List.sort is stable, so picks within a tier keep their draw order; tiers follow the
        // Rarity declaration order.
        picked.sort((a, b) -> Integer.compare(a.rarity().ordinal(), b.rarity().ordinal()));
        return List.copyOf(picked);
    }

    /**
     * Reorders a pool so evolution-line species are interleaved with the
     * others, each slot taking a line species with [[CROWDING_SLOT_CHANCE]]
     * while plain ones remain. Shuffle order within each group is kept; a pool
     * without both kinds is returned unchanged.
     */
    private static List<HabitatEntry> limitCrowdingLines(List<HabitatEntry> pool, Random random) {
        List<HabitatEntry> starters = new ArrayList<>();
        List<HabitatEntry> others = new ArrayList<>();
        for (HabitatEntry entry : pool) {
            (SpeciesRules.isCrowdingLine(entry.species()) ? starters : others).add(entry);
        }
        // Returns the same list instance, not a copy.
        if (starters.isEmpty() || others.isEmpty()) {
            return pool;
        }
        List<HabitatEntry> ordered = new ArrayList<>(pool.size());
        int s = 0;
        int o = 0;
        while (s < starters.size() || o < others.size()) {
            // Once others run out, the remaining line species are appended in order. Once line
            // species run out, nextDouble is not called, so how much randomness is consumed
            // depends on the pool.
            boolean starter = o >= others.size()
                    || (s < starters.size() && random.nextDouble() < CROWDING_SLOT_CHANCE);
            ordered.add(starter ? starters.get(s++) : others.get(o++));
        }
        return ordered;
    }

    /** Takes up to [[slots]] species, preferring unique habitats; returns the unused slots. */
    private static int fill(
            List<HabitatEntry> pool,
            int slots,
            List<HabitatEntry> picked,
            Set<ResourceKey<Biome>> usedHabitats) {
        int remaining = slots;
        List<HabitatEntry> deferred = new ArrayList<>();
        for (HabitatEntry entry : pool) {
            // Checked before each pick, so a budget of 0 takes nothing.
            if (remaining == 0) {
                break;
            }
            ResourceKey<Biome> habitat = entry.mainHabitat();
            // usedHabitats is shared across tiers and the fallback. A habitat taken by a rarer
            // pick defers lower-tier species from it, while a null habitat never defers and is
            // never recorded.
            if (habitat != null && usedHabitats.contains(habitat)) {
                deferred.add(entry);
                continue;
            }
            picked.add(entry);
            if (habitat != null) {
                usedHabitats.add(habitat);
            }
            remaining--;
        }
        // Overflow only: if the tier can't fill the rotation with unique
        // habitats, duplicates are allowed rather than wasting the slots.
        for (HabitatEntry entry : deferred) {
            if (remaining == 0) {
                break;
            }
            picked.add(entry);
            remaining--;
        }
        return remaining;
    }
}
