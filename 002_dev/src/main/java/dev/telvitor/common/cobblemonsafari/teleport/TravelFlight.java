package dev.telvitor.common.cobblemonsafari.teleport;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonPropertyExtractor;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings;
import com.cobblemon.mod.common.api.riding.behaviour.RidingController;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.properties.UncatchableProperty;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.LoadedChunks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * The travel cinematic: a rider on a bird takes off into the sky from a spot, or flies in and lands on it.
 */
final class TravelFlight {

    private TravelFlight() {}

    /** The NPC class the rider is spawned as. */
    private static final ResourceLocation TRAVELLER_CLASS = CobblemonSafari.id("safari_traveller");

    /** The fallback flying mount when the player's party has no usable air mount. */
    private static final ResourceLocation BIRD_SPECIES = ResourceLocation.fromNamespaceAndPath("cobblemon", "staraptor");
    /**
     * Parsed by PokemonProperties into the fallback mount's species, level, non-shiny form and the
     * uncatchable flag.
     */
    private static final String BIRD_PROPERTIES = BIRD_SPECIES.getPath() + " level=50 shiny=false uncatchable";
    /** Length of the whole take-off or landing cinematic (ticks). */
    static final int FLIGHT_TICKS = 80;

    /** Crouching to gather power, bobbing on the spot (ticks). */
    private static final int GATHER_TICKS = 10;
    private static final double GATHER_BOB = 0.1;
    /** The leap: shooting straight up out of the crouch to a fixed height. */
    private static final int LEAP_TICKS = 6;
    private static final double LEAP_HEIGHT = 4.5;
    /** Hovering at the top of the leap (ticks). */
    private static final int HANG_TICKS = 8;
    private static final double HANG_BOB = 0.15;
    /** Landing phases (ticks): the approach dash, the flare, the drop and the bounce; then the dash's reach and climb. */
    private static final int APPROACH_TICKS = 50;
    private static final int FLARE_TICKS = 12;
    private static final int DROP_TICKS = 10;
    private static final int BOUNCE_TICKS = 4;
    private static final double BOUNCE_HEIGHT = 0.3;
    private static final double CLIMB_DISTANCE = 40.0;
    private static final double CLIMB_HEIGHT = 26.0;
    /** How many spaced points along the flight path are sampled when checking it is open. */
    private static final int PATH_SAMPLES = 12;
    /** Sideways distances from the path the camera tries, in order of preference. */
    private static final double[] CAMERA_SIDES = {7, 5, 10};
    /** How far the camera stands along the flight direction from the spot: behind the take-off, ahead of the landing. */
    private static final double CAMERA_ALONG_TAKEOFF = -3;
    private static final double CAMERA_ALONG_LANDING = 5;
    /** Heights above the spot the camera tries. */
    private static final double[] CAMERA_HEIGHTS = {2.5, 4, 6.5, 9};
    /** Progress along the flight at which the camera checks it can see the path. */
    private static final double CAMERA_SEES_PATH_AT = 0.5;
    /** Height above the spot the camera aims at. */
    static final double LOOK_HEIGHT = 1.5;
    /** How often orphaned actors are swept (ticks). */
    private static final int SWEEP_INTERVAL_TICKS = 100;
    private static int sweepTicks;

    private static final float FLAP_VOLUME = 0.8F;
    private static final float FLAP_PITCH = 1.3F;
    private static final float LEAP_FLAP_PITCH = 0.9F;
    /** Ticks between wing flaps while hovering. */
    private static final int FLAP_INTERVAL = 4;
    /** Particle counts, spread and volume of the ground gust at take-off and touchdown. */
    private static final int GUST_RING = 10;
    private static final int GUST_DUST = 12;
    private static final int GUST_EARTH = 30;
    private static final double GUST_SPREAD = 1.2;
    private static final float GUST_VOLUME = 0.7F;
    /** The trail shed behind the bird during the dash: every TRAIL_INTERVAL ticks for TRAIL_TICKS ticks. */
    private static final int TRAIL_INTERVAL = 2;
    private static final int TRAIL_TICKS = 20;
    private static final float RUSH_VOLUME = 0.9F;

    /** The stamp on every actor this package spawns; the sweep only ever kills what carries it. */
    static final String ACTOR_TAG = "cobblemon_safari.travel_actor";

    /** The compass the take-off and landing directions are chosen from, eight ways around. */
    private static final List<Vec3> COMPASS = compass();

    /** One in-flight session. */
    record Flight(
            PokemonEntity bird,
            NPCEntity rider,
            Vec3 spot,
            Vec3 direction,
            boolean landing,
            int startTick,
            /** Where the camera stands. */
            Vec3 camera,
            /** Where the camera aims. */
            Vec3 look,
            /** How long this cinematic runs (ticks). */
            int duration,
            @Nullable TravelBurrow.Dig burrow,
            @Nullable TravelSwim.Dive dive) {}

    /** Whether the rider class is loaded and there is a mount to fly: the player's own or the fallback species. */
    static boolean available(ServerPlayer player) {
        // Either the player's own air mount or the registered fallback species will do.
        return NPCClasses.getByIdentifier(TRAVELLER_CLASS) != null
                && (mountOf(player) != null || PokemonSpecies.getByIdentifier(BIRD_SPECIES) != null);
    }

    /** Whether the rider's NPC class is loaded. */
    static boolean riderClassLoaded() {
        return NPCClasses.getByIdentifier(TRAVELLER_CLASS) != null;
    }

    /**
     * The first party Pokémon that has not fainted and whose riding settings carry the AIR style and at least
     * one seat.
     */
    private static @Nullable Pokemon mountOf(ServerPlayer player) {
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (pokemon == null || pokemon.isFainted()) {
                continue;
            }
            RidingProperties riding = pokemon.getRiding();
            Map<RidingStyle, RidingBehaviourSettings> behaviours = riding.getBehaviours();
            // A mount must have the AIR style and at least one seat. Fainted Pokémon are skipped.
            if (behaviours != null
                    && behaviours.containsKey(RidingStyle.AIR)
                    && !riding.getSeats().isEmpty()) {
                return pokemon;
            }
        }
        return null;
    }

    /**
     * The same direction and camera checks as staging, without spawning anything.
     */
    static boolean canTakeOff(ServerLevel level, BlockPos feet, Vec3 wished) {
        Vec3 spot = Vec3.atBottomCenterOf(feet);
        Vec3 direction = openDirection(level, spot, wished, false);
        return direction != null && cameraSpot(level, spot, direction, false) != null;
    }

    /** Stages the take-off from the given spot, or {@code null} if it does not fit. */
    static @Nullable Flight takeOff(ServerLevel level, ServerPlayer player, BlockPos feet, Vec3 wished, int now) {
        return stage(level, player, feet, wished, false, now);
    }

    /** Stages the landing on the given spot, or {@code null} if it does not fit. */
    static @Nullable Flight land(ServerLevel level, ServerPlayer player, BlockPos feet, Vec3 wished, int now) {
        return stage(level, player, feet, wished, true, now);
    }

    private static @Nullable Flight stage(ServerLevel level, ServerPlayer player, BlockPos feet, Vec3 wished,
            boolean landing, int now) {
        Vec3 spot = Vec3.atBottomCenterOf(feet);
        Vec3 direction = openDirection(level, spot, wished, landing);
        if (direction == null) {
            return null;
        }
        Vec3 camera = cameraSpot(level, spot, direction, landing);
        if (camera == null) {
            return null;
        }
        // For take-off this is the spot itself. For landing it is the far start of the approach,
        // 40 blocks back and 30.5 up.
        Vec3 first = position(spot, direction, landing, 0.0);
        float yaw = yawOf(direction);
        // The bird is spawned first because the rider is seated on it.
        PokemonEntity bird = spawnBird(level, player, first, yaw);
        if (bird == null) {
            return null;
        }
        NPCEntity rider = spawnRider(level, player, first, yaw, bird);
        if (rider == null) {
            // Removed here so a failed rider does not leave a lone bird waiting for the sweep.
            bird.discard();
            return null;
        }
        // The landing camera aims at where the bird first appears. The take-off camera aims at the
        // rider on the spot.
        Vec3 look = landing ? first : spot.add(0, LOOK_HEIGHT, 0);
        return new Flight(bird, rider, spot, direction, landing, now, camera, look, FLIGHT_TICKS, null, null);
    }

    /**
     * Plays one step of the flight, or of the burrow or dive it stands for. Returns {@code true} once it has
     * finished.
     */
    static boolean tick(Flight flight, int now) {
        // A burrow or dive session reuses this record and is played by its own class instead.
        if (flight.burrow() != null) {
            return TravelBurrow.tick(flight, now);
        }
        if (flight.dive() != null) {
            return TravelSwim.tick(flight, now);
        }
        int elapsed = now - flight.startTick();
        // Clamped so late calls hold the final pose. The flight reports finished once 80 ticks
        // have elapsed.
        double progress = Math.min(1.0, elapsed / (double) FLIGHT_TICKS);
        Vec3 next = position(flight.spot(), flight.direction(), flight.landing(), progress);
        PokemonEntity bird = flight.bird();
        // The velocity is set to this tick's step, since with AI and gravity off nothing else
        // moves the entity.
        bird.setDeltaMovement(next.subtract(bird.position()));
        bird.setPos(next);
        effects(flight, next, elapsed);
        float yaw = yawAt(flight, elapsed);
        bird.setYRot(yaw);
        // The mob runs without AI, so its body and head yaw have to be set by hand along with the rest.
        bird.setYBodyRot(yaw);
        bird.setYHeadRot(yaw);
        flight.rider().setYRot(yaw);
        flight.rider().setYHeadRot(yaw);
        return progress >= 1.0;
    }

    /**
     * Removes a finished (or abandoned) flight's actors, dismounting the rider first.
     */
    static void discard(Flight flight) {
        // Dismounted first so the rider is no longer a passenger when both entities are removed.
        flight.rider().stopRiding();
        flight.rider().discard();
        flight.bird().discard();
    }

    /**
     * Every {@link #SWEEP_INTERVAL_TICKS} calls, discards the entities in the safari level that carry
     * {@link #ACTOR_TAG} but are not part of {@code active}.
     */
    static void sweep(@Nullable ServerLevel safari, Set<UUID> active) {
        // The counter advances on every call, including those that return early, and is shared by
        // all callers until reset.
        if (safari == null || ++sweepTicks < SWEEP_INTERVAL_TICKS) {
            return;
        }
        sweepTicks = 0;
        // Collected first so the level's entities are not discarded while they are being iterated.
        List<Entity> orphans = new ArrayList<>();
        for (Entity entity : safari.getAllEntities()) {
            if (entity.getTags().contains(ACTOR_TAG) && !active.contains(entity.getUUID())) {
                orphans.add(entity);
            }
        }
        for (Entity orphan : orphans) {
            orphan.discard();
        }
    }

    /** Resets the sweep counter. */
    static void reset() {
        sweepTicks = 0;
    }

    /**
     * The scripted path: a crouch, a leap, a hover and the dash for the take-off; the dash in, a hover, the drop
     * and a bounce for the landing.
     */
    private static Vec3 position(Vec3 spot, Vec3 direction, boolean landing, double progress) {
        // The scripted path is split by tick count, not progress. Take-off phases add up to 10 + 6
        // + 8 + 50 = 74 ticks and landing phases to 50 + 12 + 10 + 4 = 76, so the last 6 or 4 of
        // the 80 ticks hold the final pose. Each phase starts at the height where the one before
        // it ended, so the bird never jumps between frames.
        double tick = progress * FLIGHT_TICKS;
        double along;
        double up;
        if (!landing) {
            if (tick < GATHER_TICKS) {
                double u = tick / GATHER_TICKS;
                along = 0;
                up = GATHER_BOB * Mth.sin((float) (u * Math.PI));
            } else if (tick < GATHER_TICKS + LEAP_TICKS) {
                double u = (tick - GATHER_TICKS) / LEAP_TICKS;
                along = 0;
                // Cubic ease-out: fast off the ground and slowing into the hover. At u = 0.5 it is
                // already 4.5 * 0.875 ≈ 3.94 blocks up.
                up = LEAP_HEIGHT * (1 - Math.pow(1 - u, 3));
            } else if (tick < GATHER_TICKS + LEAP_TICKS + HANG_TICKS) {
                double u = (tick - GATHER_TICKS - LEAP_TICKS) / HANG_TICKS;
                along = 0;
                up = LEAP_HEIGHT + HANG_BOB * Mth.sin((float) (u * Math.PI * 2));
            } else {
                double u = (tick - GATHER_TICKS - LEAP_TICKS - HANG_TICKS) / (double) APPROACH_TICKS;
                // Clamped so the held ticks after the dash stay at its far end instead of
                // extrapolating past it.
                double[] dash = dash(Math.min(1, u));
                along = dash[0];
                up = dash[1];
            }
        } else if (tick < APPROACH_TICKS) {
            // Landing plays the dash backwards. Tick 0 maps to u = 1, which is 40 blocks behind
            // the spot and 30.5 up. Tick 50 maps to u = 0, which is straight above the spot at
            // LEAP_HEIGHT, exactly where the flare begins. The negated distance makes the bird
            // approach from the side opposite the direction and travel along it.
            double[] dash = dash(1 - tick / (double) APPROACH_TICKS);
            along = -dash[0];
            up = dash[1];
        } else if (tick < APPROACH_TICKS + FLARE_TICKS) {
            double u = (tick - APPROACH_TICKS) / (double) FLARE_TICKS;
            along = 0;
            up = LEAP_HEIGHT + HANG_BOB * Mth.sin((float) (u * Math.PI * 2));
        } else if (tick < APPROACH_TICKS + FLARE_TICKS + DROP_TICKS) {
            double u = (tick - APPROACH_TICKS - FLARE_TICKS) / (double) DROP_TICKS;
            along = 0;
            // Accelerating fall from LEAP_HEIGHT down to the spot's height at u = 1.
            up = LEAP_HEIGHT * (1 - u * u);
        } else if (tick < APPROACH_TICKS + FLARE_TICKS + DROP_TICKS + BOUNCE_TICKS) {
            double u = (tick - APPROACH_TICKS - FLARE_TICKS - DROP_TICKS) / (double) BOUNCE_TICKS;
            along = 0;
            up = BOUNCE_HEIGHT * Mth.sin((float) (u * Math.PI));
        } else {
            along = 0;
            up = 0;
        }
        // Only the x and z of the direction are used, and distances along it scale with its
        // length. The bird therefore covers the stated distances only for a unit horizontal
        // direction, such as a compass entry.
        return spot.add(direction.x * along, up, direction.z * along);
    }

    /** One moment of the dash across the sky: how far it has come, by the speed ramp, and how high it has climbed. */
    private static double[] dash(double u) {
        // The distance ramps up quadratically while the climb eases out. At u = 0.5 the bird is 40
        // * 0.25 = 10 blocks along and 4.5 + 26 * 0.75 = 24 blocks up. At u = 1 it is 40 along and
        // 30.5 up.
        double along = CLIMB_DISTANCE * u * u;
        double up = LEAP_HEIGHT + CLIMB_HEIGHT * (1 - (1 - u) * (1 - u));
        return new double[] {along, up};
    }

    /** The bird's heading: along the flight direction, turning toward the camera once the landing hovers. */
    private static float yawAt(Flight flight, int elapsed) {
        float along = yawOf(flight.direction());
        if (!flight.landing() || elapsed < APPROACH_TICKS) {
            return along;
        }
        // The swoop: point the nose at the camera — the audience.
        Vec3 flat = new Vec3(flight.camera().x - flight.spot().x, 0, flight.camera().z - flight.spot().z);
        // Guards against normalising a zero-length vector when the camera sits straight above the
        // spot.
        if (flat.lengthSqr() < 1.0E-4) {
            return along;
        }
        float toCamera = yawOf(flat.normalize());
        // Turns linearly over the flare's 12 ticks and then holds. wrapDegrees takes the short way
        // round: from 90 toward -170 the difference -260 wraps to +100, ending at 190, which is
        // the same heading as -170.
        float u = Math.min(1F, (elapsed - APPROACH_TICKS) / (float) FLARE_TICKS);
        return along + Mth.wrapDegrees(toCamera - along) * u;
    }

    private static void effects(Flight flight, Vec3 at, int elapsed) {
        ServerLevel level = (ServerLevel) flight.bird().level();
        Vec3 spot = flight.spot();
        if (!flight.landing()) {
            int leap = GATHER_TICKS;
            int dashStart = GATHER_TICKS + LEAP_TICKS + HANG_TICKS;
            // Take-off cues by elapsed tick: a flap mid-crouch at 5, the gust and a lower flap at
            // the leap at 10, a hover flap at 20, and the rush at 24. Trail puffs follow on even
            // ticks 24 to 42.
            if (elapsed == 5) {
                flap(level, at, FLAP_PITCH);
            } else if (elapsed == leap) {
                gust(level, spot, 1.0F);
                flap(level, at, LEAP_FLAP_PITCH);
            } else if (elapsed > leap + LEAP_TICKS && elapsed < dashStart && (elapsed - leap - LEAP_TICKS) % FLAP_INTERVAL == 0) {
                flap(level, at, FLAP_PITCH);
            } else if (elapsed == dashStart) {
                rush(level, at);
            }
            if (elapsed >= dashStart && elapsed < dashStart + TRAIL_TICKS && elapsed % TRAIL_INTERVAL == 0) {
                trail(level, at);
            }
        } else {
            int flare = APPROACH_TICKS;
            int touchdown = APPROACH_TICKS + FLARE_TICKS + DROP_TICKS;
            // Landing cues: the rush at tick 30 and trail puffs on even ticks 30 to 48. Then flaps
            // with downwash at 50, 54, … 70, and a half-strength gust at touchdown, tick 72.
            if (elapsed == flare - TRAIL_TICKS) {
                rush(level, at);
            }
            if (elapsed >= flare - TRAIL_TICKS && elapsed < flare && elapsed % TRAIL_INTERVAL == 0) {
                trail(level, at);
            }
            if (elapsed >= flare && elapsed < touchdown && (elapsed - flare) % FLAP_INTERVAL == 0) {
                flap(level, at, FLAP_PITCH);
                level.sendParticles(
                        ParticleTypes.POOF, spot.x, spot.y + 0.1, spot.z, 4, 0.72, 0.05, 0.72, 0.02);
            }
            if (elapsed == touchdown) {
                gust(level, spot, 0.5F);
            }
        }
    }

    private static void flap(ServerLevel level, Vec3 at, float pitch) {
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ENDER_DRAGON_FLAP, SoundSource.NEUTRAL, FLAP_VOLUME, pitch);
    }

    /** A gust ring on the ground and the dust kicked up from the block beneath the spot. */
    private static void gust(ServerLevel level, Vec3 spot, float strength) {
        double y = spot.y + 0.2;
        level.sendParticles(ParticleTypes.GUST, spot.x, y + 0.3, spot.z, 1, 0, 0, 0, 0);
        level.sendParticles(
                ParticleTypes.SMALL_GUST,
                spot.x,
                y,
                spot.z,
                Math.round(GUST_RING * strength),
                GUST_SPREAD,
                0.1,
                GUST_SPREAD,
                0);
        level.sendParticles(
                ParticleTypes.POOF,
                spot.x,
                y,
                spot.z,
                Math.round(GUST_DUST * strength),
                GUST_SPREAD,
                0.1,
                GUST_SPREAD,
                0.05);
        // Scuffing the ground out from under the bird: the block shower and the fall sound of what it stands on.
        BlockState ground = level.getBlockState(BlockPos.containing(spot).below());
        if (!ground.isAir()) {
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    spot.x,
                    y,
                    spot.z,
                    Math.round(GUST_EARTH * strength),
                    GUST_SPREAD,
                    0.2,
                    GUST_SPREAD,
                    0.2);
            SoundType sound = ground.getSoundType();
            level.playSound(
                    null,
                    spot.x,
                    spot.y,
                    spot.z,
                    sound.getFallSound(),
                    SoundSource.NEUTRAL,
                    sound.getVolume() * strength,
                    sound.getPitch() * 0.7F);
        }
        level.playSound(
                null,
                spot.x,
                spot.y,
                spot.z,
                SoundEvents.WIND_CHARGE_BURST.value(),
                SoundSource.NEUTRAL,
                GUST_VOLUME * strength,
                1.0F);
    }

    /** The rush of wind at the start of the dash. */
    private static void rush(ServerLevel level, Vec3 at) {
        level.playSound(
                null, at.x, at.y, at.z, SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.NEUTRAL, RUSH_VOLUME, 1.0F);
    }

    /** A puff of gust shed behind the bird. */
    private static void trail(ServerLevel level, Vec3 at) {
        level.sendParticles(ParticleTypes.SMALL_GUST, at.x, at.y + 0.5, at.z, 1, 0.2, 0.2, 0.2, 0);
    }

    /** The wished direction, else the compass direction closest to it, whose flight path is open. */
    private static @Nullable Vec3 openDirection(ServerLevel level, Vec3 spot, Vec3 wished, boolean landing) {
        List<Vec3> candidates = new ArrayList<>();
        candidates.add(wished);
        List<Vec3> others = new ArrayList<>(COMPASS);
        // The key is negated so that compass directions with the largest dot product, the closest
        // to the wished one, are tried first.
        others.sort(Comparator.comparingDouble(dir -> -dir.dot(wished)));
        candidates.addAll(others);
        for (Vec3 direction : candidates) {
            if (isPathOpen(level, spot, direction, landing)) {
                return direction;
            }
        }
        return null;
    }

    /** Whether every loaded sample of the path is above the ground, keeping one block of clearance away from the spot. */
    private static boolean isPathOpen(ServerLevel level, Vec3 spot, Vec3 direction, boolean landing) {
        // PATH_SAMPLES + 1 points, from progress 0 through 1 inclusive, about 6.7 ticks apart.
        for (int i = 0; i <= PATH_SAMPLES; i++) {
            Vec3 point = position(spot, direction, landing, i / (double) PATH_SAMPLES);
            BlockPos column = BlockPos.containing(point);
            // Samples in unloaded chunks are not checked.
            if (!LoadedChunks.isReady(level, column)) {
                continue;
            }
            // The MOTION_BLOCKING height is the first free y above the column's top blocking
            // block, so a point below it would be inside terrain.
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
            // On the spot itself, below the leap height, the bird may touch the ground.
            boolean onSpot =
                    point.y < spot.y + LEAP_HEIGHT && point.distanceToSqr(spot.x, point.y, spot.z) < 1.0;
            if (point.y < ground + (onSpot ? 0 : 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Where the camera stands: beside the spot, trying each height, side distance and side in turn. The first
     * spot with the best score wins, else the highest-scoring one.
     */
    private static @Nullable Vec3 cameraSpot(ServerLevel level, Vec3 spot, Vec3 direction, boolean landing) {
        // The direction turned a quarter turn in the horizontal plane, giving the sideways axis.
        Vec3 side = new Vec3(-direction.z, 0, direction.x);
        double along = landing ? CAMERA_ALONG_LANDING : CAMERA_ALONG_TAKEOFF;
        Vec3 rider = spot.add(0, LOOK_HEIGHT, 0);
        // The point the camera must see to score SCORE_SEES_PATH: halfway through the flight, at
        // tick 40.
        Vec3 midway = position(spot, direction, landing, CAMERA_SEES_PATH_AT);
        Vec3 best = null;
        int bestScore = SCORE_UNUSABLE;
        // Height is the outer loop, so every side and distance is tried at 2.5 blocks before any
        // higher camera. That gives 4 * 3 * 2 = 24 candidates in all.
        for (double height : CAMERA_HEIGHTS) {
            for (double distance : CAMERA_SIDES) {
                for (int sign : new int[] {1, -1}) {
                    Vec3 camera = spot.add(side.scale(distance * sign))
                            .add(direction.scale(along))
                            .add(0, height, 0);
                    int score = cameraScore(level, camera, rider, midway);
                    if (score == SCORE_BEST) {
                        return camera;
                    }
                    // Strictly greater, so among equal scores the earliest candidate is kept. The
                    // result is null only when every candidate is unusable.
                    if (score > bestScore) {
                        best = camera;
                        bestScore = score;
                    }
                }
            }
        }
        return best;
    }

    private static final int CAMERA_CLEARANCE = 1;
    /** The margin around rest houses a roomy camera spot keeps clear of. */
    private static final int HOUSE_MARGIN = 2;

    private static final int SCORE_UNUSABLE = 0;
    /** Covered air outside any rest house. */
    private static final int SCORE_COVERED = 1;
    private static final int SCORE_OPEN = 2;
    private static final int SCORE_SEES_RIDER = 3;
    private static final int SCORE_SEES_PATH = 4;
    private static final int SCORE_BEST = 5;

    /** {@link #SCORE_UNUSABLE}, or how much of the cinematic the spot can see. */
    private static int cameraScore(ServerLevel level, Vec3 camera, Vec3 rider, Vec3 midway) {
        BlockPos block = BlockPos.containing(camera);
        // The camera needs two blocks of loaded air, its own block and the one above.
        if (!LoadedChunks.isReady(level, block)
                || !level.getBlockState(block).isAir()
                || !level.getBlockState(block.above()).isAir()) {
            return SCORE_UNUSABLE;
        }
        // Open sky: at or above the highest motion-blocking block of the column.
        boolean openSky = block.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, block.getX(), block.getZ());
        if (!openSky) {
            // A covered spot inside a rest house is unusable.
            return RestHouses.siteAt(block.getX(), block.getY(), block.getZ(), 0) != null
                    ? SCORE_UNUSABLE
                    : SCORE_COVERED;
        }
        // Each step up the ladder needs the one below it: open sky, then a view of the rider, then
        // of the midway point, then room and an outline-free view.
        if (!sees(level, camera, rider)) {
            return SCORE_OPEN;
        }
        if (!sees(level, camera, midway)) {
            return SCORE_SEES_RIDER;
        }
        // The best spot also has air around it and a view of the rider that no block outline cuts.
        return roomy(level, block) && seesClearly(level, camera, rider) ? SCORE_BEST : SCORE_SEES_PATH;
    }

    /** Whether the spot keeps clear of rest houses and the 3x3, two-high box around it is loaded air. */
    private static boolean roomy(ServerLevel level, BlockPos block) {
        if (RestHouses.siteAt(block.getX(), block.getY(), block.getZ(), HOUSE_MARGIN) != null) {
            return false;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -CAMERA_CLEARANCE; dx <= CAMERA_CLEARANCE; dx++) {
            for (int dz = -CAMERA_CLEARANCE; dz <= CAMERA_CLEARANCE; dz++) {
                for (int dy = 0; dy <= CAMERA_CLEARANCE; dy++) {
                    cursor.set(block.getX() + dx, block.getY() + dy, block.getZ() + dz);
                    if (!LoadedChunks.isReady(level, cursor)
                            || !level.getBlockState(cursor).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Whether no block outline, not only collision shapes, cuts the line of sight. */
    private static boolean seesClearly(ServerLevel level, Vec3 from, Vec3 to) {
        // The OUTLINE clip also stops at blocks that have a selection outline but no collision
        // shape, which the COLLIDER clip in sees lets through.
        BlockHitResult hit = level.clip(
                new ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS;
    }

    /** Whether no collision shape cuts the line of sight; counted as seen if either end lies in an unloaded chunk. */
    static boolean sees(ServerLevel level, Vec3 from, Vec3 to) {
        // Unloaded ends are counted as visible rather than blocked, so an unloaded area never
        // lowers a camera score.
        if (!LoadedChunks.isReady(level, BlockPos.containing(from))
                || !LoadedChunks.isReady(level, BlockPos.containing(to))) {
            return true;
        }
        BlockHitResult hit = level.clip(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS;
    }

    /** The player's own air mount if there is one, else the fallback species. */
    private static @Nullable PokemonEntity spawnBird(
            ServerLevel level, ServerPlayer player, Vec3 at, float yaw) {
        return spawnMount(level, mountOf(player), BIRD_PROPERTIES, at, yaw, true, 0);
    }

    /**
     * The shared mount body of every travel cinematic — air, land, or sea. Uncatchable and unbattleable, for
     * cinematics only.
     *
     * @param minHeight blocks: grow the model to at least this tall
     */
    static @Nullable PokemonEntity spawnMount(
            ServerLevel level,
            @Nullable Pokemon mount,
            String fallback,
            Vec3 at,
            float yaw,
            boolean flying,
            double minHeight) {
        PokemonEntity bird;
        try {
            PokemonProperties properties;
            if (mount != null) {
                properties = mount.createPokemonProperties(PokemonPropertyExtractor.SPECIES,
                        PokemonPropertyExtractor.FORM,
                        PokemonPropertyExtractor.SHINY,
                        PokemonPropertyExtractor.ASPECTS,
                        PokemonPropertyExtractor.GENDER,
                        PokemonPropertyExtractor.LEVEL);
                // A copy of the player's Pokémon's look and level, marked uncatchable, rather than
                // the Pokémon itself.
                properties.getCustomProperties().add(UncatchableProperty.INSTANCE.uncatchable());
            } else {
                properties = PokemonProperties.Companion.parse(fallback);
            }
            bird = properties.createEntity(level);
            double height = bird.getBbHeight();
            // A minHeight of 0 never triggers this. Otherwise the model is scaled up in
            // proportion: height 0.8 with minHeight 2 multiplies the scale by 2.5. The first
            // entity is replaced before it is ever added to the level.
            if (height > 0 && height < minHeight) {
                Float current = properties.getScaleModifier();
                float base = current == null ? 1f : current;
                properties.setScaleModifier((float) (base * minHeight / height));
                bird = properties.createEntity(level);
            }
        } catch (RuntimeException e) {
            CobblemonSafari.LOGGER.warn("Could not create the travel cinematic's mount: {}", e.toString());
            return null;
        }
        bird.moveTo(at.x, at.y, at.z, yaw, 0);
        prepareActor(bird);
        if (flying) {
            bird.setBehaviourFlag(PokemonBehaviourFlag.FLYING, true);
        }
        bird.getEntityData().set(PokemonEntity.getUNBATTLEABLE(), true);
        // Null when the level refuses the entity.
        return level.addFreshEntity(bird) ? bird : null;
    }

    /** The rider, seated on the bird. */
    private static @Nullable NPCEntity spawnRider(
            ServerLevel level, ServerPlayer player, Vec3 at, float yaw, PokemonEntity bird) {
        return spawnRider(level, player, at, yaw, bird, true);
    }

    /** Spawns the rider as the traveller NPC named after the player, seated on the mount if asked. */
    static @Nullable NPCEntity spawnRider(
            ServerLevel level, ServerPlayer player, Vec3 at, float yaw, PokemonEntity bird, boolean seated) {
        NPCClass npcClass = NPCClasses.getByIdentifier(TRAVELLER_CLASS);
        if (npcClass == null) {
            return null;
        }
        NPCEntity rider = new NPCEntity(level);
        rider.moveTo(at.x, at.y, at.z, yaw, 0);
        rider.setNpc(npcClass);
        // The rider is added to the level before it is seated, and seating is forced.
        rider.initialize(1);
        rider.setCustomName(player.getName());
        prepareActor(rider);
        if (!level.addFreshEntity(rider)) {
            return null;
        }
        if (seated) {
            rider.startRiding(bird, true);
        }
        // Dress the rider in the player's look.
        TravelSkins.dress(level.getServer(), player, rider);
        return rider;
    }

    /**
     * Keeps the mount on the given riding style (or, lacking it, any style it has) and the rider seated on it.
     */
    static void keepSeated(PokemonEntity mount, NPCEntity rider, RidingStyle style) {
        RidingController controller = mount.getRidingController();
        if (controller != null) {
            Map<RidingStyle, RidingBehaviourSettings> behaviours = controller.getBehaviours();
            RidingBehaviourSettings held = behaviours.get(style);
            // Without the requested style, the first style in the map's iteration order is used.
            if (held == null && !behaviours.isEmpty()) {
                held = behaviours.values().iterator().next();
            }
            if (held != null) {
                controller.changeBehaviour(held.getKey());
            }
        }
        // Re-seats the rider whenever it has come off this mount.
        if (rider.getVehicle() != mount) {
            rider.startRiding(mount, true);
        }
    }

    private static void prepareActor(Mob actor) {
        // With AI off only tick moves and turns the actor. Gravity off keeps it from falling
        // between position updates. The tag lets the sweep find it if its session is lost.
        actor.setNoAi(true);
        actor.setNoGravity(true);
        actor.setInvulnerable(true);
        actor.addTag(ACTOR_TAG);
    }

    /** The yaw looking along the given (horizontal) direction. */
    static float yawOf(Vec3 direction) {
        // Minecraft's yaw has 0 facing +z and -90 facing +x. The direction (1, 0, 0) gives
        // atan2(-1, 0) = -90°.
        return (float) (Mth.atan2(-direction.x, direction.z) * Mth.RAD_TO_DEG);
    }

    private static List<Vec3> compass() {
        List<Vec3> directions = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Eight unit vectors 45° apart, starting at +x. The list returned is unmodifiable.
            double angle = i * Math.PI / 4;
            directions.add(new Vec3(Math.cos(angle), 0, Math.sin(angle)));
        }
        return List.copyOf(directions);
    }
}
