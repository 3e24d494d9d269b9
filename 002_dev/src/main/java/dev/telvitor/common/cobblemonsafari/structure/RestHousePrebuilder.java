package dev.telvitor.common.cobblemonsafari.structure;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * The rest-house builder's background worker: it holds a region ticket at one
 * unbuilt house at a time, so the house gets built before a player walks up to it.
 *
 * Entrance houses are always worked on; other houses only when prebuilding is
 * enabled in the config, after a startup delay, and while the server is not
 * busy. The worker pauses while the average tick is over budget or a player has
 * just entered the dimension, and resumes only once the average has dropped
 * under a lower line and a minimum pause has passed. A house not built within a
 * time limit is skipped until the next restart.
 */
public final class RestHousePrebuilder {

    /** Grace after startup before non-entrance houses are worked on. */
    private static final int START_DELAY_SECONDS = 30;
    /** How often the worker looks at the park. */
    private static final int CHECK_INTERVAL_TICKS = 20;
    /** A house still not built after this long is skipped until the next restart. */
    private static final int MAX_SECONDS_PER_HOUSE = 180;
    /** How long the worker ticket lasts past the per-house limit. */
    private static final int TICKET_SPARE_SECONDS = 30;
    /** Above this average tick the worker pauses its builds. */
    private static final long PAUSE_TICK_MILLIS = 40;
    /** The average must come back under this before the worker resumes — the gap keeps a steady load near the pause line from pausing every check. */
    private static final long RESUME_TICK_MILLIS = 30;
    /** How long after a player enters the dimension the worker stays paused. */
    private static final int ENTRY_QUIET_SECONDS = 20;
    /** The shortest pause before the worker may resume. */
    private static final int MIN_PAUSE_SECONDS = 10;
    private static final long NANOS_PER_MILLI = 1_000_000L;

    /**
     * The lifetime is the per-house limit plus the spare, 210 s. The ticket is re-added only when
     * the centre moves, so one placement outlives the whole 180 s attempt.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create("cobblemon_safari_prebuild",
            Comparator.comparingLong(ChunkPos::toLong),
            Ticks.fromSeconds((long) MAX_SECONDS_PER_HOUSE + TICKET_SPARE_SECONDS));

    /** The house being built in the background, or -1 between houses. */
    private static int anchor = -1;
    /** The chunk the worker's ticket is centred on. */
    private static @Nullable ChunkPos ticket;
    private static int startedAt;
    /** Houses given up on until the next restart. */
    private static final Set<Integer> SKIPPED = new HashSet<>();
    private static int ticks;
    private static boolean paused;
    private static int pausedAt;
    /**
     * Half of MIN_VALUE reads as long ago, yet now - lastEntryAt stays clear of int overflow.
     */
    private static int lastEntryAt = Integer.MIN_VALUE / 2;
    private static int lastPlayerCount;

    private RestHousePrebuilder() {
    }

    /** Clears all of the worker's state. */
    public static void reset() {
        anchor = -1;
        ticket = null;
        startedAt = 0;
        SKIPPED.clear();
        ticks = 0;
        paused = false;
        pausedAt = 0;
        lastEntryAt = Integer.MIN_VALUE / 2;
        lastPlayerCount = 0;
    }

    public static void tick(MinecraftServer server) {
        // All work happens once per CHECK_INTERVAL_TICKS ticks; the counter restarts at 0
        // afterward.
        if (++ticks < CHECK_INTERVAL_TICKS) {
            return;
        }
        ticks = 0;
        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            return;
        }
        boolean busy = updatePause(server, safari);
        if (anchor >= 0) {
            follow(server, safari, busy);
            return;
        }
        // Entrances first, then any other house. The entrance pass runs even
        // while paused.
        for (RestHouses.HouseSite site : RestHouses.sites()) {
            if (site.entrance() && !site.built() && !SKIPPED.contains(site.anchor())) {
                start(server, safari, site);
                return;
            }
        }
        // Non-entrance houses need prebuild on, 30 s of uptime, and no pause.
        if (!SafariConfigManager.get().restHouses.prebuild || server.getTickCount() < Ticks.fromSeconds(START_DELAY_SECONDS)
                || busy) {
            return;
        }
        for (RestHouses.HouseSite site : RestHouses.sites()) {
            if (!site.built() && !SKIPPED.contains(site.anchor())) {
                start(server, safari, site);
                return;
            }
        }
    }

    /**
     * One latency sample per check: pause while over budget or while a player just
     * came in, and resume only once the average has recovered under the lower line
     * and the minimum pause has passed — see {@link #RESUME_TICK_MILLIS}
     * for why resuming is stricter than pausing. Returns whether building is paused.
     */
    private static boolean updatePause(MinecraftServer server, ServerLevel safari) {
        int now = server.getTickCount();
        int players = safari.players().size();
        // Only a rise in the count marks an entry: a player leaving never pauses, and several
        // arriving in one check count once.
        if (players > lastPlayerCount) {
            lastEntryAt = now;
        }
        lastPlayerCount = players;

        // Integer division truncates: 40.9 ms reads as 40 and does not pause.
        long tickMillis = server.getAverageTickTimeNanos() / NANOS_PER_MILLI;
        boolean entering = now - lastEntryAt < Ticks.fromSeconds(ENTRY_QUIET_SECONDS);
        if (!paused && (entering || tickMillis > PAUSE_TICK_MILLIS)) {
            paused = true;
            pausedAt = now;
            CobblemonSafari.LOGGER.debug("Background rest house building paused ({} ms per tick, player entering: {})",
                    tickMillis, entering);
        } else if (paused && !entering && tickMillis < RESUME_TICK_MILLIS
                && now - pausedAt >= Ticks.fromSeconds(MIN_PAUSE_SECONDS)) {
            paused = false;
            CobblemonSafari.LOGGER.debug("Background rest house building resumed ({} ms per tick)", tickMillis);
        }
        return paused;
    }

    private static void start(MinecraftServer server, ServerLevel safari, RestHouses.HouseSite site) {
        anchor = site.anchor();
        startedAt = server.getTickCount();
        hold(safari, chunkOf(site));
    }

    private static void follow(MinecraftServer server, ServerLevel safari, boolean busy) {
        RestHouses.HouseSite site = RestHouses.siteOf(anchor);
        if (site == null || !(site.entrance() || SafariConfigManager.get().restHouses.prebuild)) {
            release(safari);
            return;
        }
        if (busy && !site.entrance()) {
            // Let go while busy; an entrance keeps being worked on.
            release(safari);
            return;
        }
        // A site counted as built keeps its ticket while RestHouses is still building.
        if (site.built() && !RestHouses.isBuilding()) {
            release(safari);
            return;
        }
        // Counted from start(), paused time included.
        if (server.getTickCount() - startedAt > Ticks.fromSeconds(MAX_SECONDS_PER_HOUSE)) {
            CobblemonSafari.LOGGER.warn(
                    "Rest house {} was not built within {} s in the background; skipped "
                                    + "until the next restart (a player going there still builds it)",
                    anchor, MAX_SECONDS_PER_HOUSE);
            // Cleared only by reset().
            SKIPPED.add(anchor);
            release(safari);
            return;
        }
        ChunkPos centre = chunkOf(site);
        if (!centre.equals(ticket)) {
            hold(safari, centre); // the site's centre moved: move the ticket with it
            return;
        }
    }

    private static void hold(ServerLevel safari, ChunkPos centre) {
        if (ticket != null) {
            // Removal must repeat the level 3 and the value given to addRegionTicket, or it
            // matches nothing.
            safari.getChunkSource().removeRegionTicket(TICKET, ticket, RestHouses.AREA_TICKET_RADIUS, ticket);
        }
        ticket = centre;
        safari.getChunkSource().addRegionTicket(TICKET, centre, RestHouses.AREA_TICKET_RADIUS, centre);
    }

    /** Drops the worker's ticket and forgets the anchor. */
    public static void release(ServerLevel safari) {
        if (ticket != null) {
            safari.getChunkSource().removeRegionTicket(TICKET, ticket, RestHouses.AREA_TICKET_RADIUS, ticket);
        }
        ticket = null;
        // Clearing the anchor lets the next check pick a new site.
        anchor = -1;
    }

    private static ChunkPos chunkOf(RestHouses.HouseSite site) {
        return site.ticketCentre();
    }
}
