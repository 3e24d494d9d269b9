package dev.telvitor.common.cobblemonsafari.structure;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.park.ParkGeometry;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Places the safari rest houses, one by one in the background.
 * <p>
 * The spot for each surface house is searched for off the server thread, and the
 * state records the planned spots and the houses that stand already, so a restart
 * skips those. The build jobs themselves run on the server thread, a step per tick.
 */
public final class RestHouses {

    /** Half the footprint size, in blocks. */
    public static final int HALF_SIZE = 10;

    /**
     * How far a house reaches from its centre, in blocks.
     * <p>
     * This is the {@link #HALF_SIZE} of the footprint itself, plus a safety ring.
     */
    public static final int FOOTPRINT_REACH = 12;

    /** How tall the house template stands, in blocks. */
    public static final int TEMPLATE_HEIGHT = 11;

    /** How many chunks around a house are held loaded while it builds. */
    public static final int AREA_TICKET_RADIUS = 3;

    /** How far around the entrance to look for a spot to build it. */
    private static final int ENTRANCE_SEARCH_RADIUS = 32;

    /** How far around each other house to look for a spot. */
    private static final int SEARCH_RADIUS = 64;

    /** How often, in ticks, paused builds and unbuilt houses are checked for a loaded area. */
    private static final int LOOK_INTERVAL_TICKS = 20;

    /** The ground level of a house that is not built yet. */
    public static final int UNKNOWN_Y = Integer.MIN_VALUE;

    /** How far above the ground a surface house site reaches. */
    private static final int SURFACE_HOUSE_HEIGHT = 16;

    /** How far below the ground or the chamber floor a site reaches. */
    private static final int BELOW_GROUND = 2;

    /** The cave chambers, one per cave rest house. */
    private static final List<CaveChamber> CHAMBERS = chambers();

    /**
     * Null until refreshSites first runs, and sites() answers with the bare anchors until then.
     * Volatile, so a reader on another thread sees the whole newly published list.
     */
    @Nullable
    private static volatile List<HouseSite> sites;

    /**
     * The head is the build being stepped; the rest wait their turn.
     */
    private static final Deque<PendingBuild> builds = new ArrayDeque<>();

    /** Builds waiting for their chunks to load, keyed by anchor. */
    private static final Map<String, PendingBuild> paused = new HashMap<>();

    private static int ticksSinceLook;

    /**
     * Searches for a site that are still running, oldest first.
     * <p>
     * They all run at once on the background pool, but the entrance search is the
     * only one ever waited for.
     */
    private static final Deque<SiteSearch> searches = new ArrayDeque<>();

    /**
     * Where the houses already known or planned stand, {@code [x, z]}, so that new
     * searches keep their spots away from them.
     */
    private static final List<int[]> taken = new ArrayList<>();

    /** A search for a rest house's site, running in the background. */
    private static final class SiteSearch {
        private final ParkGeometry.Column anchor;
        private final int radius;
        private CompletableFuture<List<int[]>> future;

        /** Whether the search has already been run a second time. */
        private boolean retried;

        private SiteSearch(ServerLevel level, ParkGeometry.Column anchor, int radius, List<int[]> known) {
            this.anchor = anchor;
            this.radius = radius;
            this.future = start(level, known);
        }

        private CompletableFuture<List<int[]>> start(ServerLevel level, List<int[]> known) {
            // The background search reads this copy, since taken keeps changing on the server
            // thread while it runs. A search only keeps away from spots taken when it started;
            // spots saved later are filtered out when its result is taken in.
            List<int[]> snapshot = List.copyOf(known);
            return CompletableFuture.supplyAsync(
                    () -> RestHouseSites.candidates(level, anchor.x(), anchor.z(), radius, snapshot),
                    Util.backgroundExecutor()
            );
        }
    }

    /** A rest house site, on the surface or in a cave chamber, built or not. */
    public record HouseSite(int x, int z, boolean entrance, boolean built, int anchor,
                            int groundY, @Nullable CaveChamber chamber) {

        /** Whether the site is a cave chamber rather than a house on the ground. */
        public boolean underground() {
            return chamber != null;
        }

        /** The id of the cave, or {@code null} when the site is on the ground. */
        @Nullable
        public String caveId() {
            return chamber == null ? null : chamber.house.id();
        }

        /** The side the door is on. */
        public net.minecraft.core.Direction facing() {
            return chamber != null ? chamber.facing : doorFacing(x, z);
        }

        /** The lowest level counted as inside the site; unbounded while the ground is unknown. */
        public int minY() {
            if (chamber != null) {
                return chamber.bottomY() - BELOW_GROUND;
            }
            // While the ground is unknown the site has no height bounds. spans is then true at
            // every level, and isNear and siteAt match on x and z alone.
            return groundY == UNKNOWN_Y ? Integer.MIN_VALUE : groundY - BELOW_GROUND;
        }

        /** The highest level counted as inside the site; unbounded while the ground is unknown. */
        public int maxY() {
            if (chamber != null) {
                return chamber.topY();
            }
            return groundY == UNKNOWN_Y ? Integer.MAX_VALUE : groundY + SURFACE_HOUSE_HEIGHT;
        }

        /** Whether the level {@code y} lies within the site's height range. */
        public boolean spans(int y) {
            return y >= minY() && y <= maxY();
        }

        /**
         * The chunk a load ticket is centred on: the chamber's centre for a cave,
         * the site itself for a surface house.
         */
        public net.minecraft.world.level.ChunkPos ticketCentre() {
            return chamber != null
                    ? new net.minecraft.world.level.ChunkPos(
                            new net.minecraft.core.BlockPos(chamber.centreX(), 0, chamber.centreZ()))
                    : new net.minecraft.world.level.ChunkPos(
                            new net.minecraft.core.BlockPos(x, 0, z));
        }

        /** The cave chamber, or {@code null} for a surface house. */
        @Nullable
        public CaveChamber chamber() {
            return chamber;
        }
    }

    private record PendingBuild(ParkGeometry.Column anchor, RestHouseBuilder.Job job) {}

    private RestHouses() {}

    /** Drops all pending builds, running searches and the cached sites. */
    public static void reset() {
        builds.clear();
        paused.clear();
        ticksSinceLook = 0;
        sites = null;
        dropSearches();
    }

    /**
     * Abandons the searches that are still running, and forgets the taken spots.
     * <p>
     * They keep running until they are done: cancelling only makes {@code join}
     * throw, it does not stop the work.
     */
    private static void dropSearches() {
        for (SiteSearch search : searches) {
            // cancel(false) does not interrupt the work. The search also leaves the deque, so its
            // result is never read.
            search.future.cancel(false);
        }
        searches.clear();
        taken.clear();
    }

    /**
     * Starts looking for sites in the background, and returns at once.
     * <p>
     * The searches are taken in by {@link #tick} as they finish, and {@link #sites()}
     * fills as they land.
     */
    public static void prepare(MinecraftServer server) {
        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            sites = List.of();
            return;
        }
        SafariWorldState state = SafariWorldState.get(server);
        startSiteSearches(safari, state);
        refreshSites(state);
    }

    /**
     * Builds the entrance house now, when it has not been built yet.
     * <p>
     * When no spot is planned for it, this waits for the entrance site search. A
     * build already running for it is resumed and placed at once; otherwise a new
     * one is started on the driest planned spot.
     */
    public static void ensureEntrance(ServerLevel level) {
        SafariWorldState state = SafariWorldState.get(level.getServer());
        ParkGeometry.Column anchor = ParkGeometry.REST_HOUSES.get(0);
        if (state.isHouseBuilt(anchor.x(), anchor.z())) {
            return;
        }

        // Blocks only when the entrance has no plan yet. The sites are refreshed and broadcast
        // only if a spot was saved.
        if (state.housePlan(anchor.x(), anchor.z()).isEmpty() && takeFinishedSearches(level, state, true)) {
            refreshSites(state);
            SafariNetwork.broadcastRules(level.getServer());
        }

        // A build already under way, paused or queued, is taken over rather than started a second
        // time.
        PendingBuild running = paused.remove(key(anchor));
        if (running == null) {
            for (PendingBuild build : builds) {
                if (build.anchor().equals(anchor)) {
                    running = build;
                    break;
                }
            }
            if (running != null) {
                builds.remove(running);
            }
        }
        if (running != null) {
            RestHouseBuilder.Job job = running.job();
            // The area is loaded first so runUntilPlaced can place the house within this call.
            RestHouseBuilder.loadArea(level, job.centerX, job.centerZ, job.facing);
            if (job.runUntilPlaced(level)) {
                markBuilt(level.getServer(), state, anchor, job);
                // The placed build goes back to the head of the queue so tick steps it on to DONE;
                // markBuilt has already recorded it.
                builds.addFirst(running);
                return;
            }
        }

        // Reached when no build was running or the running one could not be placed. That one is
        // not queued again, and a new build starts from the plan.
        buildEntrance(level, state);
    }

    /**
     * Starts looking for a site for every house that has none yet, takes in the
     * searches already done, and returns.
     * <p>
     * The rest is handled by {@link #tick}, which builds the houses as their areas load.
     */
    public static void refresh(MinecraftServer server) {
        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            sites = List.of();
            return;
        }
        SafariWorldState state = SafariWorldState.get(server);
        startSiteSearches(safari, state);
        takeFinishedSearches(safari, state, false);
        refreshSites(state);
        ParkGeometry.Column entrance = ParkGeometry.REST_HOUSES.get(0);
        if (!state.isHouseBuilt(entrance.x(), entrance.z())) {
            CobblemonSafari.LOGGER.info("The entrance rest house is not built yet; it will be built in the background once its area is loaded");
        }
    }

    /**
     * Starts a site search for every surface house with neither a built spot nor a plan.
     * <p>
     * Before a search runs, the cave houses, every house that stands already and every
     * planned spot are held in {@link #taken}, so the search keeps away from them.
     */
    private static void startSiteSearches(ServerLevel level, SafariWorldState state) {
        // This also clears taken, so taken is rebuilt below from the state on every call.
        dropSearches();

        for (ParkGeometry.CaveHouse cave : ParkGeometry.CAVE_REST_HOUSES) {
            taken.add(new int[]{cave.x(), cave.z()});
        }

        List<ParkGeometry.Column> anchors = ParkGeometry.REST_HOUSES;
        for (int i = 0; i < anchors.size(); i++) {
            ParkGeometry.Column anchor = anchors.get(i);
            int[] built = state.houseSite(anchor.x(), anchor.z());
            List<int[]> plan = state.housePlan(anchor.x(), anchor.z());
            if (built != null) {
                taken.add(built);
            } else if (!plan.isEmpty()) {
                taken.add(plan.get(0));
            } else {
                int radius = i == 0 ? ENTRANCE_SEARCH_RADIUS : SEARCH_RADIUS;
                // All searches start here at once, and none sees the spots the others find; those
                // are filtered in takeFinishedSearches. The entrance is anchor 0, so its search,
                // when needed, is always first in the deque.
                searches.add(new SiteSearch(level, anchor, radius, taken));
            }
        }
    }

    /**
     * Takes in the searches that have finished, in order, and saves the spots they found.
     * <p>
     * With {@code waitForEntrance} it blocks for the entrance house's search; any
     * other unfinished search stops the walk.
     *
     * @return whether a spot was saved, and so whether the lists change
     */
    private static boolean takeFinishedSearches(ServerLevel level, SafariWorldState state, boolean waitForEntrance) {
        boolean changed = false;
        while (!searches.isEmpty()) {
            SiteSearch search = searches.peekFirst();
            boolean entrance = search.anchor.equals(ParkGeometry.REST_HOUSES.get(0));
            // Stops at the first unfinished search, so spots are saved in the order the searches
            // started. Only the entrance search, with waitForEntrance set, gets past unfinished,
            // and the join below then blocks the server thread until it is done.
            if (!search.future.isDone() && (!waitForEntrance || !entrance)) {
                break; // searches are taken in order: later ones wait for this one
            }

            ParkGeometry.Column anchor = search.anchor;
            List<int[]> candidates = new ArrayList<>();

            try {
                // join throws a RuntimeException when the search failed or was cancelled. The
                // candidates then stay empty and the search takes the retry path below.
                candidates.addAll(search.future.join());
            } catch (RuntimeException e) {
                CobblemonSafari.LOGGER.error(
                        "Site search for the rest house near {}, {} failed; searching again",
                        anchor.x(), anchor.z(), e
                );
            }

            // Drop any spot too close to another house: it may have been taken
            // while this search ran
            candidates.removeIf(site -> RestHouseSites.tooClose(site[0], site[1], taken));

            // A search that failed, found nothing, or lost every spot to the filter runs once more
            // against the spots taken now. It stays at the head, so the loop comes straight back
            // to it. For the entrance with waitForEntrance set it blocks again; otherwise the walk
            // stops until it finishes.
            if (candidates.isEmpty() && !search.retried) {
                search.retried = true;
                search.future = search.start(level, taken);
                continue; // runs again against the spots taken now
            }

            // After a second empty result the anchor itself becomes the plan, so a plan saved here
            // is never empty.
            if (candidates.isEmpty()) {
                CobblemonSafari.LOGGER.warn("No spot found for the rest house near {}, {}; it will stand on that position", anchor.x(), anchor.z());
                candidates.add(new int[]{anchor.x(), anchor.z()});
            }

            // The candidates keep their order. The first is the planned spot, and the rest are the
            // fallbacks a WET build steps through. Only the first goes into taken.
            state.setHousePlan(anchor.x(), anchor.z(), candidates);
            taken.add(candidates.get(0));
            searches.pollFirst();
            changed = true;
        }
        return changed;
    }

    private static void buildEntrance(ServerLevel level, SafariWorldState state) {
        ParkGeometry.Column anchor = ParkGeometry.REST_HOUSES.get(0);
        if (state.isHouseBuilt(anchor.x(), anchor.z())) {
            return; // built since the caller looked for it
        }

        int[] site = pickDrySite(level, anchor, state.housePlan(anchor.x(), anchor.z()));
        net.minecraft.core.Direction facing = doorFacing(site[0], site[1]);

        // Load the area so the house can be placed at once
        RestHouseBuilder.loadArea(level, site[0], site[1], facing);
        // Passes true for the entrance; tick passes true only when a single candidate is left.
        RestHouseBuilder.Job job = RestHouseBuilder.Job.start(level, site[0], site[1], facing, true);

        // Job.start may return null. Then nothing is queued, and tick takes over once the area is
        // loaded, starting from the first planned spot rather than the driest.
        if (job != null && job.runUntilPlaced(level)) {
            markBuilt(level.getServer(), state, anchor, job);
            // Queued after placing so the remaining steps run in tick; isBuilding reports true
            // until it is done.
            builds.add(new PendingBuild(anchor, job));
            return;
        }

        // Otherwise tick starts the build later, once the area is loaded
    }

    /**
     * Picks the site to build on: the first candidate without water, else the one
     * with the fewest wet columns, else the anchor itself.
     */
    private static int[] pickDrySite(ServerLevel level, ParkGeometry.Column anchor, List<int[]> candidates) {
        int[] driest = null;
        int driestWet = Integer.MAX_VALUE;
        for (int[] candidate : candidates) {
            int wet = RestHouseBuilder.wetColumns(
                    level, candidate[0], candidate[1], doorFacing(candidate[0], candidate[1])
            );
            // The first dry candidate wins at once, so the later ones are never checked.
            if (wet == 0) {
                return candidate;
            }
            CobblemonSafari.LOGGER.debug(
                    "Rest house spot {}, {} has water on {} columns; trying the next one",
                    candidate[0], candidate[1], wet
            );
            // Strict less-than keeps the earliest of equally wet candidates.
            if (wet < driestWet) {
                driestWet = wet;
                driest = candidate;
            }
        }
        // Every candidate has water
        if (driest != null) {
            CobblemonSafari.LOGGER.warn(
                    "Every spot found for the rest house near {}, {} has water; using the driest",
                    anchor.x(), anchor.z()
            );
            return driest;
        }
        return new int[]{anchor.x(), anchor.z()}; // no candidates: the anchor itself
    }

    /** Ticked every server tick: takes in searches and steps or starts builds. */
    public static void tick(MinecraftServer server) {
        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            return;
        }

        // Searches are taken in every tick, also while a build is running.
        if (!searches.isEmpty()) {
            SafariWorldState state = SafariWorldState.get(server);
            if (takeFinishedSearches(safari, state, false)) {
                refreshSites(state);
                SafariNetwork.broadcastRules(server);
            }
        }

        // One build step per tick, and no new build is started while one is queued.
        if (!builds.isEmpty()) {
            stepBuild(server, safari);
            return;
        }

        // Nothing is placing: look for loaded areas now and then
        if (++ticksSinceLook < LOOK_INTERVAL_TICKS) {
            return;
        }
        ticksSinceLook = 0;

        // Resume a paused build whose area has loaded
        for (Map.Entry<String, PendingBuild> entry : paused.entrySet()) {
            RestHouseBuilder.Job job = entry.getValue().job();
            if (job.isAreaLoaded(safari)) {
                builds.add(paused.remove(entry.getKey()));
                return;
            }
        }

        // Otherwise, start the first unbuilt surface house whose area is loaded
        SafariWorldState state = SafariWorldState.get(server);
        List<ParkGeometry.Column> anchors = ParkGeometry.REST_HOUSES;
        for (ParkGeometry.Column anchor : anchors) {
            // Paused builds are skipped so a second job is never started for the same anchor.
            if (state.isHouseBuilt(anchor.x(), anchor.z()) || paused.containsKey(key(anchor))) {
                continue;
            }
            List<int[]> plan = state.housePlan(anchor.x(), anchor.z());
            if (plan.isEmpty()) {
                continue; // the site search has not finished yet
            }

            int[] site = plan.get(0);
            net.minecraft.core.Direction facing = doorFacing(site[0], site[1]);
            // Houses whose area is not loaded are skipped and looked at again on the next look.
            if (!RestHouseBuilder.areaLoaded(safari, site[0], site[1], facing)) {
                continue; // the area is not loaded yet
            }

            RestHouseBuilder.Job job = RestHouseBuilder.Job.start(
                    safari, site[0], site[1], facing, plan.size() == 1
            );
            if (job != null) {
                builds.add(new PendingBuild(anchor, job));
            }
            // Returns even when Job.start gave null, so the next house waits for the next look.
            return; // one build at a time
        }

        // The cave houses come after the surface ones
        for (CaveChamber chamber : CHAMBERS) {
            ParkGeometry.CaveHouse cave = chamber.house;
            ParkGeometry.Column anchor = new ParkGeometry.Column(cave.x(), cave.z());

            if (state.isHouseBuilt(cave.x(), cave.z()) || paused.containsKey(key(anchor))) {
                continue;
            }

            if (!RestHouseBuilder.areaLoaded(safari, chamber)) {
                continue;
            }

            RestHouseBuilder.Job job = RestHouseBuilder.Job.startCave(safari, chamber);
            if (job != null) {
                builds.add(new PendingBuild(anchor, job));
            }
            return;
        }
    }

    private static void stepBuild(MinecraftServer server, ServerLevel level) {
        // The head build is stepped but stays queued. Only WAITING, DONE and WET take it off, so
        // PLACED is followed by more steps of the same build.
        PendingBuild build = builds.peekFirst();
        RestHouseBuilder.Job job = build.job();
        SafariWorldState state = SafariWorldState.get(server);

        switch (job.step(level)) {
            // Parked under its anchor's key; tick moves it back to the queue once its area has
            // loaded.
            case WAITING -> paused.put(key(build.anchor()), builds.pollFirst());
            case PLACED -> markBuilt(server, state, build.anchor(), job);
            case DONE -> builds.pollFirst();
            case WET -> {
                // The spot has water: drop it and move on to the next candidate
                builds.pollFirst();
                List<int[]> plan = state.housePlan(build.anchor().x(), build.anchor().z());
                if (!plan.isEmpty()) {
                    // Drops the wet spot, and the next look in tick starts the following
                    // candidate. If this empties the plan, tick skips the house like one whose
                    // search has not finished.
                    plan.remove(0);
                    state.setHousePlan(build.anchor().x(), build.anchor().z(), plan);
                    refreshSites(state); // point the sites at the next candidate
                    SafariNetwork.broadcastRules(server);
                }
            }
            default -> {
            }
        }
    }

    /** Whether a house is being placed at the moment. */
    public static boolean isBuilding() {
        return !builds.isEmpty();
    }

    private static String key(ParkGeometry.Column anchor) {
        return anchor.x() + "," + anchor.z();
    }

    private static void markBuilt(MinecraftServer server, SafariWorldState state,
                                  ParkGeometry.Column anchor, RestHouseBuilder.Job job) {
        // Recorded in the state before refreshSites, so the new list, and the count in logBuilt,
        // include this house.
        state.markHouseBuilt(anchor.x(), anchor.z(), job.centerX, job.centerZ, job.groundY());
        refreshSites(state);
        logBuilt(server, job);
        // Tell the clients about the new house
        SafariNetwork.broadcastRules(server);
    }

    /** Logs where the house was built and how many stand. */
    private static void logBuilt(MinecraftServer server, RestHouseBuilder.Job job) {
        List<HouseSite> all = sites();
        int built = 0;
        HouseSite site = null;
        for (HouseSite candidate : all) {
            if (candidate.built()) {
                built++;
            }
            // Matched by the job's centre. When nothing matches, site stays null and the biome
            // names the place.
            if (candidate.x() == job.centerX && candidate.z() == job.centerZ) {
                site = candidate;
            }
        }

        CobblemonSafari.LOGGER.info(
                "Safari RestHouse built in {} {}/{}",
                placeName(server, site, job), built, all.size()
        );
        CobblemonSafari.LOGGER.debug(
                "Safari RestHouse at {}, {}, ground {}",
                job.centerX, job.centerZ, job.groundY()
        );
    }

    /** A cave takes the name of its chamber; a house takes the name of the biome. */
    private static String placeName(MinecraftServer server, @Nullable HouseSite site, RestHouseBuilder.Job job) {
        if (site != null && site.underground()) {
            return humanize(site.caveId());
        }
        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            return "Unknown";
        }
        return safari.getBiome(new net.minecraft.core.BlockPos(job.centerX, job.groundY(), job.centerZ))
                .unwrapKey()
                .map(key -> humanize(key.location().getPath()))
                .orElse("Unknown");
    }

    /**
     * Splits on underscores and capitalises the first letter of each word, leaving the rest as it
     * is: "lush_caves" becomes "Lush Caves". Empty parts, from doubled or edge underscores, are
     * skipped.
     */
    private static String humanize(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private static void refreshSites(SafariWorldState state) {
        List<HouseSite> list = new ArrayList<>();
        // The index is the anchor number, and index 0 is the entrance. A surface house with
        // neither a built spot nor a plan is left out of the list.
        for (int i = 0; i < ParkGeometry.REST_HOUSES.size(); i++) {
            ParkGeometry.Column position = ParkGeometry.REST_HOUSES.get(i);
            int[] site = state.houseSite(position.x(), position.z());
            if (site != null) {
                list.add(new HouseSite(
                        site[0], site[1], i == 0, true, i,
                        state.houseGroundY(position.x(), position.z()), null
                ));
                continue;
            }

            // Not built, but a spot is already planned
            List<int[]> plan = state.housePlan(position.x(), position.z());
            if (!plan.isEmpty()) {
                list.add(new HouseSite(
                        plan.get(0)[0], plan.get(0)[1], i == 0, false, i, UNKNOWN_Y, null
                ));
            }
        }

        // Cave anchors are numbered after the surface ones: with 4 surface anchors, the first cave
        // is anchor 4.
        for (int i = 0; i < CHAMBERS.size(); i++) {
            ParkGeometry.CaveHouse cave = CHAMBERS.get(i).house;
            list.add(new HouseSite(
                    cave.x(), cave.z(), false, state.isHouseBuilt(cave.x(), cave.z()),
                    ParkGeometry.REST_HOUSES.size() + i, cave.groundY(), CHAMBERS.get(i)
            ));
        }
        // Published as one immutable list, so readers never see it half filled.
        sites = List.copyOf(list);
    }

    /** Every house site, built or not; before the list is filled, the anchors themselves. */
    public static List<HouseSite> sites() {
        List<HouseSite> current = sites;
        if (current != null) {
            return current;
        }

        // This fallback is built afresh on every call and not cached; sites stays null until
        // refreshSites runs.
        List<HouseSite> anchors = new ArrayList<>();
        for (int i = 0; i < ParkGeometry.REST_HOUSES.size(); i++) {
            ParkGeometry.Column anchor = ParkGeometry.REST_HOUSES.get(i);
            anchors.add(new HouseSite(anchor.x(), anchor.z(), i == 0, false, i, UNKNOWN_Y, null));
        }
        for (int i = 0; i < CHAMBERS.size(); i++) {
            ParkGeometry.CaveHouse cave = CHAMBERS.get(i).house;
            anchors.add(new HouseSite(
                    cave.x(), cave.z(), false, false,
                    ParkGeometry.REST_HOUSES.size() + i, cave.groundY(), CHAMBERS.get(i)
            ));
        }
        return anchors;
    }

    /** Whether the column is within the reach of a surface house, widened by {@code margin}. */
    public static boolean isNearSurfaceHouse(int x, int z, int margin) {
        int reach = FOOTPRINT_REACH + margin;
        for (HouseSite site : sites()) {
            if (!site.underground() && Math.abs(x - site.x()) <= reach && Math.abs(z - site.z()) <= reach) {
                return true;
            }
        }
        return false;
    }

    /** Whether the position is within the reach of a house, widened by {@code margin}, underground ones included. */
    public static boolean isNear(int x, int y, int z, int margin) {
        int reach = FOOTPRINT_REACH + margin;
        for (HouseSite site : sites()) {
            if (Math.abs(x - site.x()) <= reach && Math.abs(z - site.z()) <= reach && site.spans(y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where a player lands when they are sent to a house.
     * <p>
     * On the surface only the column is given; underground the exact spot above
     * the chamber floor is named.
     *
     * @param column where the player is set down
     * @param yaw    facing, so the player looks into the house
     * @param exact  whether {@code column.y} is the spot to spawn on
     */
    public record Arrival(BlockPos column, float yaw, boolean exact) {}

    /** Where a player arrives at the entrance house, or {@code null} when there is none. */
    @Nullable
    public static Arrival entranceArrival() {
        for (HouseSite site : sites()) {
            if (site.entrance()) {
                return arrivalOf(site);
            }
        }
        return null;
    }

    /** The surface house site in the given compass direction, or {@code null}. */
    @Nullable
    public static HouseSite siteIn(Compass direction) {
        for (HouseSite site : sites()) {
            if (!site.underground() && Compass.of(site.x(), site.z()) == direction) {
                return site;
            }
        }
        return null;
    }

    /** The cave with this id, when the park has one. */
    @Nullable
    public static HouseSite caveSite(String caveId) {
        for (HouseSite site : sites()) {
            if (caveId.equals(site.caveId())) {
                return site;
            }
        }
        return null;
    }

    /** The site an anchor's house stands on, built or not. */
    @Nullable
    public static HouseSite siteOf(int anchor) {
        for (HouseSite site : sites()) {
            if (site.anchor() == anchor) {
                return site;
            }
        }
        return null;
    }

    /**
     * The site closest to the column; cave sites only count when
     * {@code underground} is set.
     */
    @Nullable
    public static HouseSite nearestSite(int x, int z, boolean underground) {
        HouseSite nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (HouseSite site : sites()) {
            if (site.underground() && !underground) {
                continue;
            }
            long dx = site.x() - x;
            long dz = site.z() - z;
            // Widened to long before squaring: a gap of 50,000 squares to 2,500,000,000, which is
            // past the int range.
            long distance = dx * dx + dz * dz;
            if (distance < nearestDistance) {
                nearest = site;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /** The site whose footprint, widened by {@code margin}, holds the position. */
    @Nullable
    public static HouseSite siteAt(int x, int y, int z, int margin) {
        // Uses HALF_SIZE, the footprint alone, where isNear and isNearSurfaceHouse use
        // FOOTPRINT_REACH with its ring.
        int reach = HALF_SIZE + margin;
        for (HouseSite site : sites()) {
            if (Math.abs(x - site.x()) <= reach && Math.abs(z - site.z()) <= reach && site.spans(y)) {
                return site;
            }
        }
        return null;
    }

    /** Where a player is set down to enter the site, and which way they face once inside. */
    public static Arrival arrivalOf(HouseSite site) {
        net.minecraft.core.Direction facing = site.facing();
        BlockPos column = RestHouseBuilder.arrivalColumn(site.x(), site.z(), facing);
        // The player faces away from the door side, that is, into the house.
        float yaw = facing.getOpposite().toYRot();
        if (site.underground()) {
            // One above the chamber's ground level, used exactly. A surface arrival gives only the
            // column and leaves the height open.
            return new Arrival(column.atY(site.groundY() + 1), yaw, true);
        }
        return new Arrival(column, yaw, false);
    }

    /** The door side: toward the park centre. */
    static net.minecraft.core.Direction doorFacing(int x, int z) {
        int dx = ParkGeometry.CENTER_X - x;
        int dz = ParkGeometry.CENTER_Z - z;
        // The larger axis offset wins; a tie, and the centre itself, go to the z axis. At (100,
        // -30), dx is -100, so the door faces WEST. At (10, 10), the tie gives dz = -10 and NORTH.
        // At (0, 0) it is SOUTH.
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? net.minecraft.core.Direction.EAST : net.minecraft.core.Direction.WEST;
        }
        return dz >= 0 ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH;
    }

    /**
     * Built once at class load, in the order of CAVE_REST_HOUSES, which sets the cave anchor
     * numbers.
     */
    private static List<CaveChamber> chambers() {
        List<CaveChamber> list = new ArrayList<>();
        for (ParkGeometry.CaveHouse cave : ParkGeometry.CAVE_REST_HOUSES) {
            list.add(RestHouseBuilder.chamberOf(cave));
        }
        return List.copyOf(list);
    }
}
