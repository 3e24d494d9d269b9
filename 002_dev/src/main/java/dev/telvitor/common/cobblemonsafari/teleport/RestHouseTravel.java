package dev.telvitor.common.cobblemonsafari.teleport;

import com.cobblemon.mod.common.battles.BattleRegistry;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.network.SafariTravelPayload;
import dev.telvitor.common.cobblemonsafari.platform.Platform;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;
import dev.telvitor.common.cobblemonsafari.structure.Compass;
import dev.telvitor.common.cobblemonsafari.structure.RestHouseStaff;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.HabitatNames;
import dev.telvitor.common.cobblemonsafari.util.LoadedChunks;
import dev.telvitor.common.cobblemonsafari.util.SafariCaves;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Rest house travel by the Pokémon Guide or the escape rope: a cinematic plays while the
 * destination loads, then the player is sent there.
 */
public final class RestHouseTravel {

    /** Seconds a trip may wait for its destination before it is given up. */
    private static final int MAX_WAIT_SECONDS = 45;

    /** Distance of the flight spot in front of a house's arrival. */
    private static final int FLIGHT_SPOT_OFFSET = 2;

    /** Chunk ticket radius held on the target while the player watches the cinematic. */
    private static final int TICKET_RADIUS = 3;

    /** Seconds added to the client's timeout beyond the longest wait. */
    private static final int TICKET_SPARE_SECONDS = 15;

    /** Ticks spent surfacing before the take-off starts. */
    private static final int SURFACE_TICKS = 20;

    /** Ticks spent settling at the destination before the landing starts. */
    private static final int SETTLE_TICKS = 30;

    /** Ticks before the end of a flight at which the screen goes black. */
    private static final int BLACK_LEAD_TICKS = 12;

    /** Chunk ticket held on the destination; it expires on its own after a minute. */
    private static final TicketType<ChunkPos> TICKET = TicketType.create(
        "cobblemon_safari_travel", Comparator.comparingLong(ChunkPos::toLong), Ticks.fromSeconds(60L));

    /** Margin, in blocks, within which a player counts as at a rest house. */
    private static final int HOUSE_MARGIN = 2;

    /** Anchor of a trip that leads to no rest house. */
    private static final int NO_ANCHOR = -1;

    /**
     * The phases run in the order declared. A trip may skip SWIMMING, SURFACING and DEPARTING, but
     * it always passes through WAITING.
     */
    private enum Phase {
        /** Swimming toward the shore (escape rope only). */
        SWIMMING,
        /** Short pause before the take-off from the surfacing spot. */
        SURFACING,
        /** The departing flight is playing. */
        DEPARTING,
        /** Waiting for the destination to be ready. */
        WAITING,
        /** Short pause at the destination before the landing. */
        SETTLING,
        /** The landing flight is playing. */
        LANDING
    }

    /**
     * The state of one player's running trip. Exactly one exists per player while that player is
     * in TRIPS.
     */
    private static final class Trip {
        /** {@link #NO_ANCHOR} for a climb out of a cave, which leads to no rest house. */
        final int anchor;
        /** Surface spot of a climb out of a cave. */
        @Nullable
        final BlockPos destination;
        /**
         * Both the deadline and the cinematic minimum are measured from this tick. phaseTick is
         * only for the phase timers.
         */
        final int startTick;
        final Consumer<ServerPlayer> arrived;
        final boolean flying;
        /** The trip goes through the ground rather than through the air. */
        final boolean burrow;

        /** Direction of travel, captured when the trip starts. */
        final Vec3 heading;

        /**
         * This can change while waiting, when the house's ticket centre differs from the one added
         * at the start.
         */
        ChunkPos ticket;
        Phase phase;
        int phaseTick;
        @Nullable
        TravelFlight.Flight flight;
        /** Where the take-off starts after climbing or swimming out. */
        @Nullable
        BlockPos takeOffFeet;
        /** Where the landing ends. */
        @Nullable
        BlockPos landingFeet;
        float landingYaw;
        /** Tick the screen went black, or -1. */
        int blackTick = -1;

        Trip(int anchor, int startTick, ChunkPos ticket, Consumer<ServerPlayer> arrived,
             @Nullable TravelFlight.Flight flight, @Nullable BlockPos takeOffFeet, Vec3 heading, boolean burrow,
             @Nullable BlockPos destination) {
            this.anchor = anchor;
            this.destination = destination;
            this.startTick = startTick;
            this.ticket = ticket;
            this.arrived = arrived;
            this.flight = flight;
            this.takeOffFeet = takeOffFeet;
            this.burrow = burrow;
            // A burrow counts as flying even when no dig was made. The player is still hidden and
            // gets the longer deadlines.
            this.flying = flight != null || takeOffFeet != null || burrow;
            this.heading = heading;
            // The starting phase depends on what was planned: DEPARTING when a flight exists,
            // SURFACING when there is only a take-off spot, and WAITING when there is neither.
            this.phase = flight != null ? Phase.DEPARTING : takeOffFeet != null ? Phase.SURFACING : Phase.WAITING;
            this.phaseTick = startTick;
        }

        void enter(final Phase next, final int now) {
            this.phase = next;
            this.phaseTick = now;
        }
    }

    /** Translation keys of the labels shown during the trip. */
    public record Label(String biomeKey, String directionKey) {
        public Component component() {
            final var biome = Component.translatable(this.biomeKey);
            // An empty direction key gives the biome name alone. Otherwise both parts are combined
            // into one translated line.
            return this.directionKey.isEmpty() ?
                biome.copy() :
                Component.translatable(key("travel.house_with_direction"), biome, Component.translatable(this.directionKey));
        }
    }

    /**
     * The absolute server tick at which each player may travel again. An entry is removed only
     * when the cooldown is zero or on reset.
     */
    private static final Map<UUID, Integer> READY_AT = new HashMap<>();
    /**
     * TRIPS is iterated in the order trips started and is changed through its iterator in tick().
     */
    private static final Map<UUID, Trip> TRIPS = new LinkedHashMap<>();
    private static final Map<Long, Optional<ResourceKey<Biome>>> BIOMES = new HashMap<>();

    private RestHouseTravel() {}

    /** Clears all travel state. */
    public static void reset() {
        READY_AT.clear();
        TRIPS.clear();
        BIOMES.clear();
        TravelSkins.reset();
        TravelFlight.reset();
    }

    /** Ticks left before the player may travel again; 0 means the cooldown is over. */
    public static int remainingTicks(final ServerPlayer player) {
        final var now = player.getServer().getTickCount();
        // A missing entry defaults to now and so yields 0. For example, READY_AT 1200 at tick 1000
        // leaves 200 ticks, and any past tick clamps to 0.
        return Math.max(0, READY_AT.getOrDefault(player.getUUID(), now) - now);
    }

    private static void markTravelled(final ServerPlayer player) {
        final var wait = Ticks.fromSeconds(config().cooldownSeconds);
        if (wait > 0) {
            READY_AT.put(player.getUUID(), player.getServer().getTickCount() + wait);
        } else {
            // A zero cooldown drops the entry, so remainingTicks falls back to its default of 0.
            READY_AT.remove(player.getUUID());
        }
    }

    public static boolean isTravelling(final ServerPlayer player) {
        return TRIPS.containsKey(player.getUUID());
    }

    /** Whether the Pokémon Guide would take the player toward this cardinal direction. */
    public static boolean canTravelTo(final ServerPlayer player, final Compass direction) {
        if (!config().guide || !SafariDimensions.isSafari(player.level())) {
            return false;
        }
        final var target = RestHouses.siteIn(direction);
        return target != null && !isCurrentHouse(player, target);
    }

    /**
     * The Pokémon Guide leads the player to the rest house placed toward this cardinal
     * direction. Not during a battle, not before the cooldown ends, not while already
     * travelling.
     */
    public static boolean travelTo(final ServerPlayer player, final Compass direction) {
        return guideTrip(player, RestHouses.siteIn(direction));
    }

    private static boolean guideTrip(final ServerPlayer player, @Nullable final RestHouses.HouseSite target) {
        // The silent refusals come first. Only the battle, cooldown and unreachable checks show
        // the player a message.
        if (!config().guide || !SafariDimensions.isSafari(player.level()) || !RestHouseStaff.isNearGuide(player) || isTravelling(player)) {
            return false;
        }
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            player.displayClientMessage(Component.translatable(key("message.guide_in_battle")), true);
            return false;
        }

        final var remaining = remainingTicks(player);
        if (remaining > 0) {
            player.displayClientMessage(Component.translatable(
                key("message.guide_wait"), Ticks.format(remaining)), true);
            return false;
        }

        if (target == null || isCurrentHouse(player, target)) {
            player.displayClientMessage(Component.translatable(key("message.guide_unreachable")), true);
            return false;
        }
        // The guide needs no arrival callback.
        start(player, target, Source.GUIDE, ignored -> {});
        return true;
    }

    /**
     * Whether the Pokémon Guide would take the player to the rest house beside the given
     * cave. Only from the safari, and not when the player already stands at that house.
     */
    public static boolean canTravelToCave(final ServerPlayer player, final String caveId) {
        if (!config().guide || !SafariDimensions.isSafari(player.level())) {
            return false;
        }
        final var target = RestHouses.caveSite(caveId);
        return target != null && !isCurrentHouse(player, target);
    }

    /** The Pokémon Guide carries the player to the rest house beside the given cave. */
    public static boolean travelToCave(final ServerPlayer player, final String caveId) {
        return guideTrip(player, RestHouses.caveSite(caveId));
    }

    /** Whether the escape rope heads for the rest house at all. */
    public static boolean ropeEnabled() {
        return SafariConfigManager.get().escapeRope.toRestHouse;
    }

    /** The escape rope heads for the nearest rest house. */
    public static boolean ropeToNearest(final ServerPlayer player, final Consumer<ServerPlayer> arrived) {
        if (!ropeEnabled() || isTravelling(player)) {
            return false;
        }
        final var remaining = remainingTicks(player);
        if (remaining > 0) {
            player.displayClientMessage(Component.translatable(key("message.rope_rest_house_wait"),
                Ticks.format(remaining)), true);
            return false;
        }
        // Whether the player is in a cave is passed along so the lookup can take it into account.
        final var target = RestHouses.nearestSite(player.getBlockX(), player.getBlockZ(), SafariCaves.isInCave(player));
        if (target == null) {
            player.displayClientMessage(Component.translatable(key("message.rope_no_rest_house")), true);
            return false;
        }
        start(player, target, Source.ROPE, arrived);
        return true;
    }

    /**
     * Carries the player out of a cave to a standing spot on the surface above, through the
     * ground. `false` when already travelling, not in a cave, or no surface spot is found.
     */
    public static boolean climbOutOfCave(final ServerPlayer player, final Consumer<ServerPlayer> arrived) {
        if (isTravelling(player) || !SafariCaves.isInCave(player) || !TravelBurrow.available(player)) {
            return false;
        }
        final var level = (ServerLevel) player.level();
        final var surface = SafariTeleporter.findStandingSpotNear(level, player.getBlockX(), player.getBlockZ());
        if (surface == null) {
            return false;
        }

        final var now = player.getServer().getTickCount();
        final var centre = new ChunkPos(surface);
        // The ticket is added before the trip is registered, so end() has something to remove on
        // every path.
        level.getChunkSource().addRegionTicket(TICKET, centre, TICKET_RADIUS, centre);

        final var heading = Vec3.directionFromRotation(0, player.getYRot());
        // The burrow is dug only from the ground. A player off the ground still travels, with no
        // scene of their own.
        final var flight = player.onGround() ? TravelBurrow.dig(level, player, player.blockPosition(), heading, now) : null;
        // With no flight the trip starts in WAITING and goes to the surface spot via reachSpot.
        final var trip = new Trip(NO_ANCHOR, now, centre, arrived, flight, null, heading, true, surface);
        TRIPS.put(player.getUUID(), trip);

        // The client timeout is the longest server wait plus TICKET_SPARE_SECONDS, plus 120 + 30
        // extra ticks for the burrow and settle. It has to outlast the server's own deadline, so
        // the server's end payload normally arrives before the client gives up by itself.
        final var clientTimeout = Ticks.fromSeconds(MAX_WAIT_SECONDS + TICKET_SPARE_SECONDS) + 120 + SETTLE_TICKS;
        Platform.get().sendToPlayer(player, flight != null ?
            SafariTravelPayload.startFlight(key("travel.surface"), "",
                clientTimeout, flight.bird().getId(), flight.camera(), flight.look()) :
            SafariTravelPayload.startFlight(key("travel.surface"), "",
                clientTimeout, SafariTravelPayload.NO_ACTOR, Vec3.ZERO, Vec3.ZERO));
        hide(player);
        return true;
    }

    private static void start(final ServerPlayer player, final RestHouses.HouseSite target,
                              final Source source, final Consumer<ServerPlayer> arrived) {
        final var level = (ServerLevel) player.level();
        final var now = player.getServer().getTickCount();
        final var centre = target.ticketCentre();
        // The ticket is held from the start so the destination can load while the scene plays.
        level.getChunkSource().addRegionTicket(TICKET, centre, TICKET_RADIUS, centre);

        final var heading = headingTo(player, target);
        TravelFlight.Flight flight = null;
        BlockPos climbTo = null;
        // A swim is planned only for the rope. When one is planned it takes precedence over both
        // the burrow and the take-off.
        final var burrow = burrows(player, source, target);
        final var swim = source == Source.ROPE ? planSwim(level, player, heading, now) : null;
        if (swim != null) {
            flight = swim.flight();
            climbTo = swim.shore();
        } else if (burrow) {
            final var feet = burrowFeet(level, player, source);
            flight = feet == null ? null : TravelBurrow.dig(level, player, feet, heading, now);
        } else {
            final var plan = planTakeOff(level, player, source, heading);
            if (plan == null) {
                //  No take-off spot: the trip plays without a flight
            } else if (plan.climb()) {
                climbTo = plan.feet();
            } else {
                flight = TravelFlight.takeOff(level, player, plan.feet(), heading, now);
            }
        }

        final var trip = new Trip(target.anchor(), now, centre, arrived, flight, climbTo, heading, burrow, null);
        // A swim replaces the initial phase, which would otherwise be DEPARTING because a flight
        // is set. The shore then serves as takeOffFeet once the swim is spent.
        if (swim != null) {
            trip.enter(Phase.SWIMMING, now);
        }
        TRIPS.put(player.getUUID(), trip);

        final var label = labelOf(level, target);
        // Same rule as a climb out of a cave. Flying trips add 210 ticks for the departing and
        // landing scenes, and a swim adds its own duration, because all of these run before or
        // after the waiting window.
        final var clientTimeout = Ticks.fromSeconds(MAX_WAIT_SECONDS + TICKET_SPARE_SECONDS)
            + (trip.flying ? 210 : 0)
            + (swim != null ? swim.flight().duration() : 0);
        final SafariTravelPayload payload;
        if (flight != null) {
            payload = SafariTravelPayload.startFlight(label.biomeKey(), label.directionKey(),
                clientTimeout, flight.bird().getId(), flight.camera(), flight.look());
        } else if (climbTo != null || burrow) {
            payload = SafariTravelPayload.startFlight(label.biomeKey(), label.directionKey(),
                clientTimeout, SafariTravelPayload.NO_ACTOR, Vec3.ZERO, Vec3.ZERO);
        } else {
            final var scene = source == Source.ROPE ? SafariTravelPayload.Scene.CAVE : SafariTravelPayload.Scene.LANDSCAPE;
            payload = SafariTravelPayload.start(scene, label.biomeKey(), label.directionKey(), clientTimeout);
        }
        Platform.get().sendToPlayer(player, payload);
        if (trip.flying) {
            hide(player);
        }

        //  Climbing out: move the player to the take-off spot right away
        if (climbTo != null && swim == null) {
            SafariTeleporter.sendToFeet(player, level, climbTo);
        }
    }

    /**
     * With no shore found, the swim heads along the heading, and SURFACING then has no take-off
     * spot.
     */
    private record Swim(TravelFlight.Flight flight, @Nullable BlockPos shore) {
        @Nullable
        public BlockPos shore() {
            return this.shore;
        }
    }

    /**
     * Plans a swim to the nearest shore, or along the heading when no shore is near.
     */
    @Nullable
    private static Swim planSwim(final ServerLevel level, final ServerPlayer player, final Vec3 heading, final int now) {
        if (!player.isInWater() || !TravelSwim.available(player)) {
            return null;
        }

        final var surface = TravelSwim.waterSurface(player);
        if (surface == null) {
            return null;
        }

        // Scanning starts one block below the water surface. For example, a surface at 62.8 gives
        // a floor of 62, so the scan row is 61.
        final var scanY = (int) Math.floor(surface) - 1;
        var shore = SafariTeleporter.findShoreNear(level, player.getBlockX(), scanY, player.getBlockZ());
        if (shore == null) {
            //  No shore nearby: look along the heading
            shore = SafariTeleporter.findShoreToward(level, player.getX(), scanY, player.getZ(), heading);
        }

        final var flight = shore != null ?
            TravelSwim.dive(level, player, surface, shore, now) :
            TravelSwim.diveToward(level, player, surface, heading, now);
        // When no swim flight can be made, the caller falls back to the burrow or the take-off.
        return flight == null ? null : new Swim(flight, shore);
    }

    /**
     * Whether the trip goes through the ground: to a cave rest house, from one by the guide,
     * or from inside a cave by rope.
     */
    private static boolean burrows(final ServerPlayer player, final Source source, final RestHouses.HouseSite target) {
        // The order of checks matters. A cave target always burrows, the guide burrows only out of
        // a cave house, and the rope burrows only from inside a cave.
        if (!TravelBurrow.available(player)) {
            return false;
        }
        if (target.underground()) {
            return true;
        }
        if (source == Source.GUIDE) {
            final var here = houseHere(player);
            return here != null && here.underground();
        }
        return SafariCaves.isInCave(player);
    }

    /** Where the burrow starts: the current house's arrival for the guide, the player's ground otherwise. */
    @Nullable
    private static BlockPos burrowFeet(final ServerLevel level, final ServerPlayer player, final Source source) {
        if (source == Source.GUIDE) {
            final var here = houseHere(player);
            return here == null ? null : SafariTeleporter.arrivalFeet(level, RestHouses.arrivalOf(here));
        }
        // A player who is off the ground starts the burrow from ground found near them.
        return player.onGround() ? player.blockPosition() : SafariTeleporter.groundNear(level, player.blockPosition());
    }

    /** The rest house the player stands at, if any. */
    @Nullable
    private static RestHouses.HouseSite houseHere(final ServerPlayer player) {
        return RestHouses.siteAt(player.getBlockX(), player.getBlockY(), player.getBlockZ(), HOUSE_MARGIN);
    }

    /** Take-off spot, and whether the player first climbs up to it. */
    private record TakeOff(BlockPos feet, boolean climb) {}

    /**
     * Spots are tried in order: the house's flight spot, the arrival, the player's own spot under
     * open sky, and a nearby standing spot. The first spot where a take-off works wins.
     */
    @Nullable
    private static TakeOff planTakeOff(final ServerLevel level, final ServerPlayer player,
                                       final Source source, final Vec3 heading) {
        if (!TravelFlight.available(player)) {
            return null;
        }
        BlockPos feet;
        boolean climb = false;
        if (source == Source.GUIDE) {
            final var here = houseHere(player);
            feet = here == null ? null : SafariTeleporter.arrivalFeet(level, RestHouses.arrivalOf(here));
            //  Prefer the flight spot in front of the house when a take-off is possible there
            final var clear = here == null ? null : flightFeet(level, here);
            if (clear != null && TravelFlight.canTakeOff(level, clear, heading)) {
                feet = clear;
            }
        } else if (player.onGround() && level.canSeeSky(BlockPos.containing(player.getEyePosition()))) {
            feet = player.blockPosition();
        } else {
            feet = SafariTeleporter.findStandingSpotNear(level, player.getBlockX(), player.getBlockZ());
            // Climbing is needed only when the spot found differs from where the player stands.
            climb = feet != null && !feet.equals(player.blockPosition());
        }
        if (feet != null && TravelFlight.canTakeOff(level, feet, heading)) {
            return new TakeOff(feet, climb);
        }
        //  Otherwise try another standing spot nearby
        final var around = feet != null ? feet : player.blockPosition();
        final var other = SafariTeleporter.findStandingSpotNear(level, around.getX(), around.getZ());
        // The spot already rejected is not tested again.
        if (other != null && !other.equals(feet) && TravelFlight.canTakeOff(level, other, heading)) {
            return new TakeOff(other, !other.equals(player.blockPosition()));
        }
        return null;
    }

    /** The open spot in front of a house's arrival, used for flights. */
    @Nullable
    private static BlockPos flightFeet(final ServerLevel level, final RestHouses.HouseSite site) {
        final var arrival = RestHouses.arrivalOf(site);
        return SafariTeleporter.flightFeet(level, arrival, site.facing(), FLIGHT_SPOT_OFFSET);
    }

    private static Vec3 headingTo(final ServerPlayer player, final RestHouses.HouseSite target) {
        // Half a block is added to aim at the middle of the target's column.
        final var heading = new Vec3(target.x() + 0.5 - player.getX(), 0, target.z() + 0.5 - player.getZ());
        // When the player is within about 0.001 blocks of the target column, the heading cannot be
        // normalised, so it falls back to +Z.
        return heading.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : heading.normalize();
    }

    public static void tick(final MinecraftServer server) {
        final var safari = SafariDimensions.level(server);

        //  Sweep flight actors that belong to no running flight
        TravelFlight.sweep(safari, activeActors());

        if (TRIPS.isEmpty()) {
            return;
        }
        final var now = server.getTickCount();
        final var trips = TRIPS.entrySet().iterator();
        while (trips.hasNext()) {
            final var entry = trips.next();
            final var trip = entry.getValue();
            final var player = server.getPlayerList().getPlayer(entry.getKey());

            // With no safari level, end() skips the ticket and only cleans up the flight.
            if (player == null || safari == null || player.level() != safari) {
                //  The player left the server or the safari while the trip was pending
                end(safari, trip, player, null);
                // Removing through the iterator keeps the loop valid while trips end.
                trips.remove();
                continue;
            }

            //  A battle started during the trip: give up
            if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
                end(safari, trip, player, "message.guide_in_battle");
                trips.remove();
                continue;
            }

            if (trip.flying) {
                // Invisibility is reapplied every tick, so anything that clears it during the trip
                // is overridden.
                player.setInvisible(true);
            }

            if (!advance(safari, player, trip, now)) {
                trips.remove();
            }
        }
    }

    /** Advances a trip one tick. `false` means it is over and must leave the registry. */
    private static boolean advance(final ServerLevel safari, final ServerPlayer player, final Trip trip, final int now) {
        switch (trip.phase) {
            case SWIMMING -> {
                final var flight = trip.flight;
                var spent = flight == null || TravelFlight.tick(flight, now);

                //  Go black shortly before the swim ends, or once the swimmer is out of sight
                if (flight != null && trip.blackTick < 0 &&
                    (now - trip.phaseTick >= flight.duration() - BLACK_LEAD_TICKS || TravelSwim.outOfSight(flight))) {
                    Platform.get().sendToPlayer(player, SafariTravelPayload.black());
                    trip.blackTick = now;
                }
                // The swim is cut short BLACK_LEAD_TICKS after the fade, so the player always
                // moves under a fully black screen.
                if (trip.blackTick >= 0 && now - trip.blackTick >= BLACK_LEAD_TICKS) {
                    spent = true;
                }

                if (spent) {
                    //  Move the player ashore under the black screen
                    dropFlight(trip);
                    if (trip.takeOffFeet != null) {
                        // takeOffFeet holds the shore. Without it the player stays where the swim
                        // left them.
                        SafariTeleporter.sendToFeet(player, safari, trip.takeOffFeet);
                    }
                    trip.enter(Phase.SURFACING, now);
                }
            }
            case SURFACING -> {
                if (now - trip.phaseTick < SURFACE_TICKS) {
                    return true;
                }

                //  Take off from the surfacing spot, through the ground when burrowing
                final var flight = trip.takeOffFeet == null ? null :
                    trip.burrow ?
                        TravelBurrow.dig(safari, player, trip.takeOffFeet, trip.heading, now) :
                        TravelFlight.takeOff(safari, player, trip.takeOffFeet, trip.heading, now);
                if (flight == null) {
                    trip.enter(Phase.WAITING, now);
                    return true;
                }

                trip.flight = flight;
                trip.enter(Phase.DEPARTING, now);
                Platform.get().sendToPlayer(player,
                    SafariTravelPayload.shot(flight.bird().getId(), flight.camera(), flight.look()));
            }
            case DEPARTING -> {
                final var flight = trip.flight;
                final var spent = flight == null || TravelFlight.tick(flight, now);
                //  Go black shortly before the flight ends
                if (flight != null && now - trip.phaseTick == flight.duration() - BLACK_LEAD_TICKS) {
                    Platform.get().sendToPlayer(player, SafariTravelPayload.black());
                }
                if (spent) {
                    dropFlight(trip);
                    trip.enter(Phase.WAITING, now);
                }
            }
            case WAITING -> {
                return waitForDestination(safari, player, trip, now);
            }
            case SETTLING -> {
                if (now - trip.phaseTick < SETTLE_TICKS) {
                    return true;
                }
                // A burrow emerges facing the arrival's yaw. A landing flight keeps the heading
                // captured at the start.
                final var landing = trip.landingFeet == null ? null :
                    trip.burrow ?
                        TravelBurrow.emerge(safari, player, trip.landingFeet,
                            Vec3.directionFromRotation(0, trip.landingYaw), now) :
                        TravelFlight.land(safari, player, trip.landingFeet, trip.heading, now);
                if (landing == null) {
                    //  No landing possible: end the trip straight away
                    end(safari, trip, player, null);
                    return false;
                }
                trip.flight = landing;
                trip.enter(Phase.LANDING, now);

                Platform.get().sendToPlayer(player, SafariTravelPayload.shot(
                    landing.bird().getId(), landing.camera(), landing.look()));
            }
            case LANDING -> {
                // TravelFlight.tick returns true once the flight is spent. A missing flight ends
                // the trip at once.
                if (trip.flight != null && !TravelFlight.tick(trip.flight, now)) {
                    return true;
                }
                end(safari, trip, player, null);
                return false;
            }
        }
        return true;
    }

    /**
     * Waits for the destination to be ready once the cinematic has played, then sends the
     * player there.
     */
    private static boolean waitForDestination(final ServerLevel safari, final ServerPlayer player, final Trip trip, final int now) {
        final var elapsed = now - trip.startTick;
        // The deadline counts from the trip's start, not from this phase, so the cinematic, the
        // swim and the departing flight all use up the same budget. Flying trips get 80 extra
        // ticks, and the trip is given up only once elapsed strictly exceeds the deadline.
        final var deadline = Ticks.fromSeconds(MAX_WAIT_SECONDS) + (trip.flying ? 80 : 0);
        if (elapsed > deadline) {
            CobblemonSafari.LOGGER.warn("Trip of {} to rest house {} given up after {} s: the house never got ready",
                player.getGameProfile().getName(), trip.anchor, MAX_WAIT_SECONDS);
            end(safari, trip, player, trip.destination != null ? "message.rope_no_spot" : "message.guide_unreachable");
            return false;
        }
        // The destination is never used before cinematicSeconds have passed since the start, even
        // when it is already ready.
        if (elapsed < Ticks.fromSeconds(config().cinematicSeconds)) {
            return true;
        }
        if (trip.destination != null) {
            //  A climb out of a cave goes to a fixed spot rather than to a house
            return reachSpot(safari, player, trip, now);
        }

        final var site = RestHouses.siteOf(trip.anchor);
        // An unknown house is not a failure. The trip keeps waiting until the deadline above gives
        // it up.
        if (site == null) {
            //  The house is not known yet: keep waiting
            return true;
        }

        //  Move the chunk ticket when the house's centre differs from the one held
        final var siteChunk = site.ticketCentre();
        // Remove the old ticket before adding the new one, and record the new centre, so that
        // end() always releases the ticket actually held.
        if (!siteChunk.equals(trip.ticket)) {
            safari.getChunkSource().removeRegionTicket(TICKET, trip.ticket, TICKET_RADIUS, trip.ticket);
            safari.getChunkSource().addRegionTicket(TICKET, siteChunk, TICKET_RADIUS, siteChunk);
            trip.ticket = siteChunk;
        }

        if (!site.built()) {
            return true;
        }
        final var arrival = RestHouses.arrivalOf(site);
        if (!LoadedChunks.isReady(safari, arrival.column())) {
            return true;
        }
        var feet = SafariTeleporter.arrivalFeet(safari, arrival);
        // The trip fails both when no arrival spot exists and when the teleport is refused.
        if (feet == null || !SafariTeleporter.sendToArrival(player, safari, arrival)) {
            end(safari, trip, player, "message.guide_unreachable");
            return false;
        }

        // The cooldown and the statistic count only a trip that reached its house. A trip given up
        // or failed costs no cooldown.
        markTravelled(player);
        SafariStatistics.increment(player, SafariStatistics.REST_HOUSE_TRIPS);
        // The arrival callback runs right after the teleport, before any landing scene plays.
        trip.arrived.accept(player);

        if (trip.flying) {
            //  Land on the open spot in front of the house when there is one
            final var clear = flightFeet(safari, site);
            if (clear != null) {
                // The landing then ends on the flight spot rather than on the arrival.
                SafariTeleporter.sendToFeet(player, safari, clear);
                feet = clear;
            }
            trip.landingFeet = feet;
            trip.landingYaw = arrival.yaw();
            trip.enter(Phase.SETTLING, now);
        } else {
            // A trip without a scene ends on arrival with only a sound.
            safari.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
            end(safari, trip, player, null);
            return false;
        }
        return true;
    }

    /** Sends the player to the trip's fixed spot once its chunk is ready. */
    private static boolean reachSpot(final ServerLevel safari, final ServerPlayer player, final Trip trip, final int now) {
        final var feet = trip.destination;
        // This is called again every tick from WAITING, so the deadline there still bounds the
        // wait for the chunk.
        if (!LoadedChunks.isReady(safari, feet)) {
            return true;
        }
        SafariTeleporter.sendToFeet(player, safari, feet);
        // A climb out of a cave sets no cooldown and counts no statistic.
        trip.arrived.accept(player);
        trip.landingFeet = feet;
        trip.landingYaw = player.getYRot();
        trip.enter(Phase.SETTLING, now);
        return true;
    }

    /** Cleans up a trip that is over: chunk ticket, flight and fade, none left behind. */
    private static void end(@Nullable final ServerLevel safari, final Trip trip,
                            @Nullable final ServerPlayer player, @Nullable final String reason) {
        // The ticket can be released only when the level is known.
        if (safari != null) {
            safari.getChunkSource().removeRegionTicket(TICKET, trip.ticket, TICKET_RADIUS, trip.ticket);
        }
        dropFlight(trip);

        // A player who has left gets no payload, but the ticket and the flight are still released
        // above.
        if (player == null) {
            return;
        }

        if (trip.flying) {
            show(player);
        }

        Platform.get().sendToPlayer(player, SafariTravelPayload.end());
        if (reason != null) {
            player.displayClientMessage(Component.translatable(key(reason)), true);
        }
    }

    /** Discards and forgets the current flight, if any. */
    private static void dropFlight(final Trip trip) {
        if (trip.flight != null) {
            TravelFlight.discard(trip.flight);
            trip.flight = null;
        }
    }

    /** Hides the player while the travel actors play the scene. */
    private static void hide(final ServerPlayer player) {
        player.setInvisible(true);
    }

    /** Invisibility left by an effect, not by the calls above, survives the landing. */
    private static void show(final ServerPlayer player) {
        // An active invisibility effect keeps the player hidden.
        player.setInvisible(player.hasEffect(MobEffects.INVISIBILITY));
    }

    /** UUIDs of the birds and riders of the running flights. */
    private static Set<UUID> activeActors() {
        // Returns the empty set without building one when no trips run.
        if (TRIPS.isEmpty()) {
            return Set.of();
        }
        final var actors = new HashSet<UUID>();
        for (final var trip : TRIPS.values()) {
            if (trip.flight != null) {
                actors.add(trip.flight.bird().getUUID());
                actors.add(trip.flight.rider().getUUID());
            }
        }
        return actors;
    }

    /**
     * Travel actors and travelling players take no damage, except from kill commands and
     * falling out of the world.
     */
    public static boolean shouldCancelDamage(final Entity entity, final DamageSource source) {
        // Kill and void damage pass first, so actors and travellers can still be removed.
        if (source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false;
        }
        if (entity.getTags().contains(TravelFlight.ACTOR_TAG)) {
            return true;
        }
        return entity instanceof final ServerPlayer player && isTravelling(player);
    }

    /** The labels of a rest house: its biome, plus its direction when that is what tells it apart. */
    public static Label labelOf(final ServerLevel level, final RestHouses.HouseSite site) {
        if (site.underground()) {
            //  Cave houses are named after their cave
            return new Label(key("rest_house.cave." + site.caveId()), "");
        }

        final var biome = biomeAt(level, site.x(), site.z());
        // A column whose biome has no key falls back to the unknown-biome label.
        final var biomeKey = biome.map(key -> HabitatNames.key(key.location())).orElse(key("travel.unknown_biome"));

        //  Add the direction only when another surface house shares the biome
        var shared = false;
        for (final var other : RestHouses.sites()) {
            // Optionals are compared, so two sites of unknown biome also count as shared.
            if (other.anchor() != site.anchor() && !other.underground() && biomeAt(level, other.x(), other.z()).equals(biome)) {
                shared = true;
                break;
            }
        }
        // The direction is taken from the site's own coordinates.
        final var directionKey = shared ? key("compass." + Compass.of(site.x(), site.z()).id()) : "";
        return new Label(biomeKey, directionKey);
    }

    /** Biome at a column, read from the generator and cached. */
    private static Optional<ResourceKey<Biome>> biomeAt(final ServerLevel level, final int x, final int z) {
        // The key packs the block x and z with ChunkPos.asLong, so each column has its own entry.
        // Entries stay until reset().
        return BIOMES.computeIfAbsent(ChunkPos.asLong(x, z), ignored -> {
            // The generator's estimated surface height is used, so no chunk has to be loaded to
            // read the biome.
            final var y = level.getChunkSource().getGenerator().getBaseHeight(x, z,
                Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());
            return level.getBiome(new BlockPos(x, y, z)).unwrapKey();
        });
    }

    private static boolean isCurrentHouse(final ServerPlayer player, final RestHouses.HouseSite house) {
        final var here = houseHere(player);
        // A house counts as the current one when its anchor matches the house at the player's
        // position within HOUSE_MARGIN.
        return here != null && here.anchor() == house.anchor();
    }

    private static SafariConfig.Travel config() {
        return SafariConfigManager.get().restHouses.travel;
    }

    private static String key(final String path) {
        return "cobblemon_safari." + path;
    }

    /** What started a trip. */
    public enum Source {
        /** The Pokémon Guide at a rest house. */
        GUIDE,
        /** An escape rope. */
        ROPE
    }
}
