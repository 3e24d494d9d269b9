package dev.telvitor.common.cobblemonsafari.teleport;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.LoadedChunks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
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
 * The "dig" travel style: at departure a digger Pokemon carrying a stand-in
 * rider scratches the ground, jumps and plunges below the surface; at arrival it
 * trembles under the ground, bursts out and arcs back onto the spot. The digger
 * is driven directly along the arcs (see {@link #position}) while a camera point
 * that sees the whole arc watches.
 */
final class TravelBurrow {
    /** The move a party Pokemon must know or be able to learn to dig. */
    private static final String DIG_MOVE = "dig";
    /** Species that may burrow when they know or can learn dig. */
    private static final Set<ResourceLocation> DIGGERS = species(
            "dugtrio", "hippopotas", "hippowdon", "orthworm", "dunsparce", "dudunsparce",
            "rhyhorn", "rhydon", "rhyperior", "krokorok", "krookodile", "sandslash",
            "drilbur", "excadrill", "onix", "steelix", "silicobra", "sandaconda", "trapinch");
    /** The digger used when the user's team has none. */
    private static final ResourceLocation DIGGER_SPECIES =
            ResourceLocation.fromNamespaceAndPath("cobblemon", "dugtrio");
    /** Properties of the fallback digger, also used to measure the reference height. */
    private static final String DIGGER_PROPERTIES =
            "dugtrio level=50 shiny=false uncatchable";
    /** Scale at which the fallback digger is measured for the reference height. */
    private static final float REFERENCE_SCALE = 2.0f;
    /** Diggers that keep their own size instead of being scaled to the reference height. */
    private static final Set<ResourceLocation> KEEP_SIZE = species("orthworm");
    /** How far a standing rider sits below the top of the digger's hitbox. */
    private static final double SEAT_SINK = 0.6;
    /** Duration of a dig or emergence flight in ticks. */
    static final int DIG_TICKS = 60;
    /** Ticks of the warning scratch before the jump. */
    private static final int WINDUP_TICKS = 14;
    /** Height (blocks) of the warning scratch's bob. */
    private static final double SCRATCH_BOB = 0.12;
    /** Bobs in the warning scratch, across the build-up. */
    private static final int SCRATCH_BOBS = 3;
    /** Ticks of the departure's jump. */
    private static final int JUMP_TICKS = 16;
    /** Blocks the digger moves forward during the jump. */
    private static final double JUMP_FORWARD = 0.5;
    /** Jump height per block of the digger's reference height. */
    private static final double JUMP_SHARE = 1.2;
    /** The wanted jump never rises less than this. */
    private static final double MIN_JUMP = 1.5;
    /** Lowest jump kept when the headroom above the spot is short. */
    private static final double MIN_FITTING_JUMP = 0.4;
    /** Blocks scanned above the spot - nothing at or beyond this counts as a ceiling. */
    private static final int HEADROOM_SCAN = 16;
    /** Ticks of the plunge down to the full depth. */
    private static final int PLUNGE_TICKS = 7;
    /** Blocks forward from the spot where the plunge ends and the underground trail starts. */
    private static final double FORWARD = 1.8;

    /** Ticks of trembling before the emergence bursts out. */
    private static final int RUMBLE_TICKS = 16;
    /** Ticks the digger takes to rise from its depth to the surface. */
    private static final int BURST_TICKS = 6;
    /** Ticks of the emergence's arc from the exit back onto the spot. */
    private static final int LAND_ARC_TICKS = 16;
    /** Blocks behind the spot where the digger bursts out. */
    private static final double EXIT_BACK = 0.6;
    /** Rider height (blocks) added to the plunge depth and kept free under a ceiling. */
    private static final double RIDER_HEIGHT = 1.8;
    /** Extra blocks of plunge depth below the rider. */
    private static final double SINK_MARGIN = 0.5;

    /** Particles thrown per tick while the digger crosses the ground. */
    private static final int PARTICLES_PER_TICK = 10;
    /** Horizontal spread (blocks) of the thrown earth. */
    private static final double PARTICLE_SPREAD = 0.6;
    /** Particles in each tick of the warning scratch. */
    private static final int SCRATCH_PARTICLES = 4;
    /** Horizontal spread (blocks) of the warning scratch. */
    private static final double SCRATCH_SPREAD = 0.4;
    /** Block particles in a surface impact. */
    private static final int IMPACT_PARTICLES = 50;
    /** Horizontal spread (blocks) of a surface impact. */
    private static final double IMPACT_SPREAD = 0.8;
    /** Speed of a surface impact's particles. */
    private static final double IMPACT_SPEED = 0.3;
    /** Poof particles in a surface impact. */
    private static final int IMPACT_DUST = 14;
    /** Volume of a surface impact. */
    private static final float IMPACT_VOLUME = 1.2f;
    /** Pitch of a surface impact. */
    private static final float IMPACT_PITCH = 0.6f;
    /** Ticks between rumbles along the underground trail. */
    private static final int TRAIL_INTERVAL = 3;
    /** Forward distance (blocks) between trail rumbles. */
    private static final double TRAIL_STEP = 0.5;
    /** Particles in each trail rumble. */
    private static final int TRAIL_PARTICLES = 6;
    /** Ticks between digging sounds. */
    private static final int SOUND_INTERVAL = 4;
    /** Volume factor of digging sounds. */
    private static final float SOUND_VOLUME = 0.8f;
    /** Pitch factor of the rumble sound. */
    private static final float RUMBLE_PITCH = 0.5f;

    /** Camera yaw candidates (degrees off the travel direction), in order of preference. */
    private static final double[] CAMERA_ANGLES = {
            40, -40, 25, -25, 60, -60, 0, 90, -90, 120, -120, 180};
    /** Camera distance candidates (blocks). */
    private static final double[] CAMERA_DISTANCES = {5.0, 4.0, 6.5};
    /** Camera height candidates (blocks above the player's feet). */
    private static final double[] CAMERA_HEIGHTS = {1.2, 1.8, 2.8};
    /** Blocks of air around a camera point in the strict pass. */
    private static final int CAMERA_CLEARANCE = 1;
    /** Margin (blocks) around rest houses that a strict camera keeps out of. */
    private static final int HOUSE_MARGIN = 2;
    /** Height above the digger where the rider's head must be in sight of the camera. */
    private static final double RIDER_HEAD = 1.4;

    /** Fallback camera heights straight above the spot. */
    private static final double[] OVERHEAD_HEIGHTS = {3.0, 4.0, 2.5};
    /** The camera's look-target height above the spot. */
    private static final double LOOK_HEIGHT = 0.9;

    /**
     * State of a burrow flight: the ground block, the plunge depth, whether the
     * rider is seated, the lift of a standing rider, and the jump height.
     */
    record Dig(BlockState ground, double depth, boolean seated, double riderLift, double jump) {}

    private TravelBurrow() {}

    /** The rider can be spawned and a digger is available. */
    static boolean available(ServerPlayer player) {
        // A burrow is available with either a party digger or the fallback species registered.
        return TravelFlight.riderClassLoaded()
                && (diggerOf(player) != null || PokemonSpecies.getByIdentifier(DIGGER_SPECIES) != null);
    }

    /** The user's first non-fainted dig-capable digger. */
    @Nullable
    private static Pokemon diggerOf(ServerPlayer player) {
        // Party order decides: the first listed species that is not fainted and knows or can learn
        // dig is used.
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            // Empty party slots come back as null and are skipped.
            if (pokemon == null || pokemon.isFainted()) continue;
            if (DIGGERS.contains(pokemon.getSpecies().getResourceIdentifier())
                    && canLearn(pokemon, DIG_MOVE)) return pokemon;
        }
        return null;
    }

    /** Known, or legal for the Pokemon's form. */
    static boolean canLearn(Pokemon pokemon, String move) {
        // Known moves are checked before the form's legal moves. Both are compared by move name
        // only.
        for (Move known : pokemon.getMoveSet().getMoves()) {
            if (move.equals(known.getName())) return true;
        }
        for (MoveTemplate legal : pokemon.getForm().getMoves().getAllLegalMoves()) {
            if (move.equals(legal.getName())) return true;
        }
        return false;
    }

    /** A departure dig from the player's feet along {@code wished}. */
    @Nullable
    static TravelFlight.Flight dig(ServerLevel level, ServerPlayer player, BlockPos feet,
                                   Vec3 wished, int now) {
        return stage(level, player, feet, wished, false, now);
    }

    /** An emergence at the feet of the freshly teleported player. */
    @Nullable
    static TravelFlight.Flight emerge(ServerLevel level, ServerPlayer player,
                                      BlockPos feet, Vec3 facing, int now) {
        return stage(level, player, feet, facing, true, now);
    }

    /**
     * Spawns the digger and its rider for a dig or an emergence at {@code feet}.
     * Null when the ground is air or fluid, no reference height or camera point
     * is found, or an entity cannot be spawned.
     */
    @Nullable
    private static TravelFlight.Flight stage(ServerLevel level, ServerPlayer player, BlockPos feet,
                                             Vec3 facing, boolean emerging, int now) {
        // Only a dry, non-air block under the feet is dug into. Its state also supplies every
        // particle and sound of the flight.
        BlockState ground = level.getBlockState(feet.below());
        if (ground.isAir() || !ground.getFluidState().isEmpty()) return null;

        Vec3 spot = Vec3.atBottomCenterOf(feet);
        // The reference height, jump and camera are all settled before anything is spawned, so a
        // refused spot leaves no entity behind.
        double height = referenceHeight(level);
        if (height <= 0) return null;
        double jump = jumpHeight(level, feet, height);

        // A spot with no usable camera point is refused; an emergence faces the camera.
        Vec3 camera = cameraSpot(level, spot, facing, height, jump);
        if (camera == null) return null;
        if (emerging) facing = towardCamera(spot, camera, facing);

        Pokemon mount = diggerOf(player);
        // A digger with riding seats carries the rider seated. Otherwise the rider stands on top,
        // raised by riderLift.
        boolean seated = mount != null && !mount.getRiding().getSeats().isEmpty();

        float yaw = TravelFlight.yawOf(facing);
        double yardstick = height;
        if (mount != null && KEEP_SIZE.contains(mount.getSpecies().getResourceIdentifier())) {
            // These diggers keep their own size instead of the reference height.
            yardstick = 0;
        }
        PokemonEntity digger = TravelFlight.spawnMount(level, mount, DIGGER_PROPERTIES, spot, yaw, false, yardstick);
        if (digger == null) return null;

        // The depth hides the digger and a rider with half a block to spare. Example: a 2.0-block
        // digger sinks 2.0 + 1.8 + 0.5 = 4.3 blocks.
        double depth = digger.getBbHeight() + RIDER_HEIGHT + SINK_MARGIN;
        // A standing rider stands 0.6 below the top of the hitbox, but never below the digger's
        // feet. A seated rider gets no lift because keepSeated places it.
        double riderLift = seated ? 0.0 : Math.max(0.0, digger.getBbHeight() - SEAT_SINK);
        Vec3 first = position(spot, facing, emerging, depth, jump, 0);
        // Start the digger at the first point of its arc.
        digger.moveTo(first.x, first.y, first.z, yaw, 0);

        // The rider is spawned after the digger has moved, so both start at the arc's first point.
        NPCEntity rider = TravelFlight.spawnRider(level, player,
                first.add(0, riderLift, 0), yaw, digger, seated);
        if (rider == null) {
            // Without a rider, the digger is discarded so a failed start leaves no stray entity.
            digger.discard();
            return null;
        }
        if (seated) keepSeated(digger, rider);

        Vec3 look = spot.add(0, LOOK_HEIGHT, 0);
        return new TravelFlight.Flight(
                digger, rider, spot, facing, emerging, now, camera, look,
                DIG_TICKS, new Dig(ground, depth, seated, riderLift, jump), null);
    }

    /** One server tick of the flight. {@code true} when the burrow is done. */
    static boolean tick(TravelFlight.Flight flight, int now) {
        Dig dig = flight.burrow();
        int elapsed = now - flight.startTick();
        // Progress is capped at 1. The burrow ends on the first tick where elapsed reaches the
        // duration.
        double progress = Math.min(1.0, (double) elapsed / flight.duration());

        // The position comes from elapsed alone, so a late tick jumps ahead along the path instead
        // of replaying skipped steps.
        Vec3 next = position(flight.spot(), flight.direction(), flight.landing(), dig.depth(), dig.jump(), elapsed);
        PokemonEntity digger = flight.bird();
        // This is read before setPos, so effects can tell whether this step crossed the surface.
        Vec3 previous = digger.position();
        // The velocity is set to this tick's step, so the entity carries the motion it actually
        // made.
        digger.setDeltaMovement(next.subtract(digger.position()));
        digger.setPos(next);
        float yaw = TravelFlight.yawOf(flight.direction());
        digger.setYRot(yaw);
        digger.setYBodyRot(yaw);
        digger.setYHeadRot(yaw);

        NPCEntity rider = flight.rider();
        if (dig.seated()) {
            keepSeated(digger, rider);
        } else {
            rider.setPos(next.add(0, dig.riderLift(), 0));
        }
        rider.setYRot(yaw);
        rider.setYHeadRot(yaw);

        effects(flight, dig, previous, next, elapsed);
        return progress >= 1.0;
    }

    /** Keeps the seated rider on the walking digger. */
    private static void keepSeated(PokemonEntity digger, NPCEntity rider) {
        TravelFlight.keepSeated(digger, rider, RidingStyle.LAND);
    }

    /** The digger's body, down to the plunge depth, crosses the spot's surface. */
    private static boolean crossingGround(TravelFlight.Flight flight, Vec3 at) {
        // This is true while the surface lies strictly between the digger's feet and its feet
        // raised by the plunge depth.
        double surface = flight.spot().y;
        return at.y < surface && at.y + flight.burrow().depth() > surface;
    }

    // --- effects ---

    /**
     * Particles and sounds for the current tick: the warning scratch, the
     * surface impacts, the underground trail, the growing trembling before an
     * emergence and its landing, and earth thrown while the digger crosses the
     * ground.
     */
    private static void effects(TravelFlight.Flight flight, Dig dig, Vec3 previous, Vec3 next, int elapsed) {
        ServerLevel level = (ServerLevel) flight.bird().level();
        double surface = flight.spot().y;
        Vec3 spot = flight.spot();
        Vec3 direction = flight.direction();

        if (!flight.landing()) {
            // The scratch owns the first 14 ticks. It sounds every second tick and returns early,
            // so no impact, trail or thrown earth happens yet.
            if (elapsed < WINDUP_TICKS) {
                spurt(level, dig, spot, SCRATCH_PARTICLES, SCRATCH_SPREAD, elapsed, 2);
                return;
            }
            // This fires once, on the step that goes from at or above the surface to below it.
            if (previous.y >= surface && next.y < surface) {
                // Breaking into the surface.
                impact(level, dig, next.x, surface, next.z);
            }
            // The departure dive ends at 14 + 16 + 7 = 37 ticks, and the trail fills the remaining
            // 23.
            int afterDive = elapsed - WINDUP_TICKS - JUMP_TICKS - PLUNGE_TICKS;
            if (afterDive > 0 && afterDive % TRAIL_INTERVAL == 0) {
                // A rumble moving forward along the underground trail.
                double along = FORWARD + TRAIL_STEP * (afterDive / TRAIL_INTERVAL);
                Vec3 at = spot.add(direction.x * along, 0, direction.z * along);
                rumble(level, dig, at, TRAIL_PARTICLES,
                        afterDive % 6 == 0, 1.0f);
            }
        } else {
            // The exit lies 0.6 blocks behind the spot, opposite the facing.
            Vec3 exit = spot.add(direction.x * -EXIT_BACK, 0, direction.z * -EXIT_BACK);
            if (elapsed < RUMBLE_TICKS) {
                // The trembling grows as the emergence nears.
                int count = 2 + (elapsed * 6 / RUMBLE_TICKS);
                float loudness = 0.4f + 0.6f * elapsed / RUMBLE_TICKS;
                rumble(level, dig, exit, count, elapsed % SOUND_INTERVAL == 0, loudness);
                return;
            }
            // This fires once, on the step that goes from below the surface to at or above it.
            if (previous.y < surface && next.y >= surface) {
                // Bursting out of the surface.
                impact(level, dig, next.x, surface, next.z);
            }
            // This runs only on the exact tick 38, when the arc has brought the digger back to
            // height 0 on the spot.
            if (elapsed == RUMBLE_TICKS + BURST_TICKS + LAND_ARC_TICKS) {
                // Back on the spot after the arc.
                land(level, dig, spot);
            }
        }

        // This is reached only after the scratch on departure and after the rumble on emergence,
        // because both return early.
        if (crossingGround(flight, next)) {
            throwEarth(flight, dig, next, elapsed);
        }
    }

    /** Terrain spurts for the warning scratch. */
    private static void spurt(ServerLevel level, Dig dig, Vec3 at, int count, double spread, int elapsed, int soundEvery) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, dig.ground()),
                at.x, at.y + 0.1, at.z, count,
                spread, 0.1, spread, 0.1);
        if (elapsed % soundEvery == 0) {
            SoundType sound = dig.ground().getSoundType();
            level.playSound(null, at.x, at.y, at.z, sound.getHitSound(),
                    SoundSource.NEUTRAL, sound.getVolume() * SOUND_VOLUME, sound.getPitch());
        }
    }

    /** Burst of earth and dust where the digger crosses the surface. */
    private static void impact(ServerLevel level, Dig dig, double x, double surface, double z) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, dig.ground()),
                x, surface + 0.2, z, IMPACT_PARTICLES,
                IMPACT_SPREAD, 0.4, IMPACT_SPREAD, IMPACT_SPEED);
        level.sendParticles(ParticleTypes.POOF, x, surface + 0.3, z,
                IMPACT_DUST, 0.8, 0.2, 0.8, 0.05);
        level.playSound(null, x, surface, z, CobblemonSounds.IMPACT_GROUND,
                SoundSource.NEUTRAL, IMPACT_VOLUME, 1.0f);
        SoundType sound = dig.ground().getSoundType();
        level.playSound(null, x, surface, z, sound.getBreakSound(),
                SoundSource.NEUTRAL, sound.getVolume() * IMPACT_VOLUME, sound.getPitch() * IMPACT_PITCH);
    }

    /** A little dust and the ground's fall sound as the digger lands back on the spot. */
    private static void land(ServerLevel level, Dig dig, Vec3 spot) {
        level.sendParticles(ParticleTypes.POOF, spot.x, spot.y + 0.1, spot.z,
                7, 0.6, 0.05, 0.6, 0.02);
        SoundType sound = dig.ground().getSoundType();
        level.playSound(null, spot.x, spot.y, spot.z, sound.getFallSound(),
                SoundSource.NEUTRAL, sound.getVolume() * IMPACT_VOLUME, sound.getPitch() * IMPACT_PITCH);
    }

    /** Trembling earth on the surface above the hidden digger. */
    private static void rumble(ServerLevel level, Dig dig, Vec3 at, int count, boolean sounding, float loudness) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, dig.ground()),
                at.x, at.y + 0.05, at.z, count,
                PARTICLE_SPREAD * 0.6, 0.05, PARTICLE_SPREAD * 0.6, 0.05);
        if (sounding) {
            SoundType sound = dig.ground().getSoundType();
            level.playSound(null, at.x, at.y, at.z, sound.getHitSound(),
                    SoundSource.NEUTRAL, sound.getVolume() * SOUND_VOLUME * loudness, sound.getPitch() * RUMBLE_PITCH);
        }
    }

    /**
     * Earth is sprayed at surface level above the digger while its column crosses the ground, with
     * a break sound every fourth tick.
     */
    private static void throwEarth(TravelFlight.Flight flight, Dig dig, Vec3 at, int elapsed) {
        ServerLevel level = (ServerLevel) flight.bird().level();
        double surface = flight.spot().y;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, dig.ground()),
                at.x, surface + 0.1, at.z, PARTICLES_PER_TICK,
                PARTICLE_SPREAD, 0.2, PARTICLE_SPREAD, 0.15);
        if (elapsed % SOUND_INTERVAL == 0) {
            SoundType sound = dig.ground().getSoundType();
            level.playSound(null, at.x, surface, at.z, sound.getBreakSound(),
                    SoundSource.NEUTRAL, sound.getVolume() * SOUND_VOLUME, sound.getPitch() * 0.8f);
        }
    }

    // --- geometry ---

    /**
     * The digger's position at a tick: scratch, jump and plunge on departure;
     * waiting below the exit, bursting up, arcing onto the spot and resting on
     * emergence.
     */
    private static Vec3 position(Vec3 spot, Vec3 direction, boolean emerging, double depth, double jump, int tick) {
        double along, up;
        if (!emerging) {
            if (tick < WINDUP_TICKS) {
                // Warning scratch: bobbing in place.
                along = 0;
                double u = (double) tick / WINDUP_TICKS;
                // The absolute sine gives three bumps across the 14 ticks, each peaking at 0.12
                // blocks. It returns to 0 at tick 14, where the jump starts from the ground.
                up = SCRATCH_BOB * Math.abs(Mth.sin((float) (u * Math.PI * SCRATCH_BOBS)));
            } else if (tick < WINDUP_TICKS + JUMP_TICKS) {
                // The jump: forward while rising and falling.
                double u = (tick - WINDUP_TICKS) / (double) JUMP_TICKS;
                along = JUMP_FORWARD * u;
                // Only three quarters of the half-sine are used, so the jump ends while the digger
                // is still falling, not back at the surface.
                up = jump * Mth.sin((float) (u * Math.PI * 0.75));
            } else {
                // The plunge: forward and down from where the jump left off to the full depth.
                double u = Math.min(1, (tick - WINDUP_TICKS - JUMP_TICKS) / (double) PLUNGE_TICKS);
                // The plunge picks up exactly where the jump stopped. The jump ends at three
                // quarters of its sine, so the digger is still about 0.71 of the jump height up.
                // With a jump of 2.0 the plunge starts near 1.41 and, with a depth of 4.3, ends
                // 4.3 below the spot.
                double start = jump * Mth.sin((float) (Math.PI * 3 / 4));
                // Squared easing makes the dive speed up toward its end. Because u is capped at 1,
                // every tick after the plunge holds the digger at full depth, 1.8 blocks forward,
                // for the rest of the 60 ticks.
                double eased = u * u;
                along = JUMP_FORWARD + (FORWARD - JUMP_FORWARD) * eased;
                up = start - (start + depth) * eased;
            }
        } else {
            // Waiting below the exit behind the spot, bursting up, then arcing onto the spot.
            if (tick < RUMBLE_TICKS) {
                along = -EXIT_BACK;
                up = -depth;
            } else if (tick < RUMBLE_TICKS + BURST_TICKS) {
                double u = (tick - RUMBLE_TICKS) / (double) BURST_TICKS;
                // Ease-out: the digger rises fast from the depth and slows as it reaches the
                // surface. The arc then takes over at height 0.
                double eased = 1 - (1 - u) * (1 - u);
                along = -EXIT_BACK;
                up = -depth + depth * eased;
            } else if (tick < RUMBLE_TICKS + BURST_TICKS + LAND_ARC_TICKS) {
                double u = (tick - RUMBLE_TICKS - BURST_TICKS) / (double) LAND_ARC_TICKS;
                // The arc carries the digger from 0.6 behind the spot onto it while rising and
                // falling back to 0 by tick 38.
                along = -EXIT_BACK * (1 - u);
                up = jump * Mth.sin((float) (u * Math.PI));
            } else {
                // From tick 38 until the 60-tick duration runs out, the digger rests on the spot.
                along = 0;
                up = 0;
            }
        }
        return spot.add(direction.x * along, up, direction.z * along);
    }

    /**
     * A camera point that sees the whole arc: swung around the spot from the
     * travel direction, first with the strict rules and then without; failing
     * that, straight above the spot with sight of the look target. Null when no
     * point is usable.
     */
    @Nullable
    private static Vec3 cameraSpot(ServerLevel level, Vec3 spot, Vec3 direction, double height, double jump) {
        Vec3 target = spot.add(0, LOOK_HEIGHT, 0);
        // These are points on the spot's vertical that must all be in sight: near the ground, the
        // digger's top, the rider's head, and the rider's head at the top of the jump.
        Vec3[] targets = {
                spot.add(0, 0.3, 0),
                spot.add(0, height, 0),
                spot.add(0, height + RIDER_HEAD, 0),
                spot.add(0, jump + height + RIDER_HEAD, 0)
        };

        // The strict pass runs first, so a point clear of houses and surrounded by air wins over
        // one that is merely open.
        boolean[] passes = {true, false};
        for (boolean strict : passes) {
            // Heights are the outermost loop, so every distance and angle at the first height is
            // tried before the next height. That makes up to 2 x 3 x 3 x 12 = 216 candidates.
            for (double cameraHeight : CAMERA_HEIGHTS) {
                for (double cameraDistance : CAMERA_DISTANCES) {
                    for (double angle : CAMERA_ANGLES) {
                        Vec3 swung = direction.yRot((float) Math.toRadians(angle))
                                .scale(cameraDistance);
                        Vec3 camera = spot.add(swung).add(0, cameraHeight, 0);
                        if (usable(level, camera, strict) && seesAll(level, camera, targets)) {
                            return camera;
                        }
                    }
                }
            }
        }

        // The overhead fallback only needs sight of the look target, not of the whole arc.
        for (double cameraHeight : OVERHEAD_HEIGHTS) {
            Vec3 camera = spot.add(0, cameraHeight, 0);
            if (usable(level, camera, false)
                    && TravelFlight.sees(level, camera, target)) {
                return camera;
            }
        }
        return null;
    }

    /** The flat direction from the spot toward the camera, or the fallback when the camera is straight above. */
    private static Vec3 towardCamera(Vec3 spot, Vec3 camera, Vec3 fallback) {
        Vec3 flat = new Vec3(camera.x - spot.x, 0, camera.z - spot.z);
        // A camera within 0.01 block horizontally (squared length under 1e-4) counts as straight
        // above. The flat vector is then too short to give a direction.
        return flat.lengthSqr() < 1.0e-4 ? fallback : flat.normalize();
    }

    /**
     * The departure's jump height: the wanted height from the reference height,
     * floored at {@link #MIN_JUMP}, and shrunk to the free headroom above the
     * feet (less the digger and the rider) when a ceiling is within
     * {@link #HEADROOM_SCAN} blocks, but never below {@link #MIN_FITTING_JUMP}.
     */
    private static double jumpHeight(ServerLevel level, BlockPos feet, double height) {
        double wanted = Math.max(MIN_JUMP, height * JUMP_SHARE);
        BlockPos.MutableBlockPos probe = feet.mutable();
        int free = 0;
        // This counts blocks with no collision shape from the feet up. It stops at the first one
        // that collides, or at 16.
        while (free < HEADROOM_SCAN
                && level.getBlockState(probe).getCollisionShape(level, probe).isEmpty()) {
            free++;
            probe.move(0, 1, 0);
        }
        if (free >= HEADROOM_SCAN) return wanted;
        // This is the room left above the digger and rider. Example: 6 free blocks and a height of
        // 2.0 give 6 - 2.0 - 1.8 = 2.2. That is below the wanted max(1.5, 2.4) = 2.4, so the jump
        // is 2.2. A negative room still yields the 0.4 floor.
        double room = free - height - RIDER_HEIGHT;
        double jump = Math.min(wanted, room);
        return Math.max(MIN_FITTING_JUMP, jump);
    }

    /** There is a clear line from the camera to every target in a loaded chunk. */
    private static boolean seesAll(ServerLevel level, Vec3 camera, Vec3[] targets) {
        for (Vec3 target : targets) {
            // Targets in chunks that are not ready are skipped and count as seen.
            if (!LoadedChunks.isReady(level, BlockPos.containing(target))) continue;
            // OUTLINE clipping lets any block with an outline, not only colliding ones, block the
            // view. Fluids are ignored.
            BlockHitResult hit = level.clip(new ClipContext(camera, target,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() != HitResult.Type.MISS) return false;
        }
        return true;
    }

    /**
     * The camera point and the block above it are loaded air. A strict point
     * also keeps {@link #HOUSE_MARGIN} blocks away from rest houses and needs air
     * all around it. Under the open sky the point is fine; under cover it must
     * not be inside a rest house, unless that house is underground and the
     * point is not below its roof.
     */
    private static boolean usable(ServerLevel level, Vec3 camera, boolean strict) {
        BlockPos cameraBlock = BlockPos.containing(camera);
        if (!LoadedChunks.isReady(level, cameraBlock)
                || !level.getBlockState(cameraBlock).isAir()
                || !level.getBlockState(cameraBlock.above()).isAir()) return false;
        if (strict) {
            if (RestHouses.siteAt(cameraBlock.getX(), cameraBlock.getY(), cameraBlock.getZ(), HOUSE_MARGIN) != null)
                return false;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            // Strict clearance means a 3 x 3 box, two blocks tall from the camera block up, must
            // be loaded air.
            for (int dx = -CAMERA_CLEARANCE; dx <= CAMERA_CLEARANCE; dx++) {
                for (int dz = -CAMERA_CLEARANCE; dz <= CAMERA_CLEARANCE; dz++) {
                    for (int dy = 0; dy <= CAMERA_CLEARANCE; dy++) {
                        cursor.set(cameraBlock.getX() + dx, cameraBlock.getY() + dy, cameraBlock.getZ() + dz);
                        if (!LoadedChunks.isReady(level, cursor) || !level.getBlockState(cursor).isAir()) return false;
                    }
                }
            }
        }
        // At or above the motion-blocking heightmap, nothing that blocks motion lies above the
        // point in its column.
        boolean openSky = cameraBlock.getY()
                >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, cameraBlock.getX(), cameraBlock.getZ());
        if (openSky) return true;
        RestHouses.HouseSite site =
                RestHouses.siteAt(cameraBlock.getX(), cameraBlock.getY(), cameraBlock.getZ(), 0);
        // && binds tighter than ||, so the point is usable with no house at all, or in an
        // underground house where it has no roof above it.
        return site == null || site.underground() && !underHouseRoof(level, cameraBlock, site);
    }

    /** A solid block sits above {@code block}, up to 11 blocks above the house's ground. */
    private static boolean underHouseRoof(ServerLevel level, BlockPos block, RestHouses.HouseSite site) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The scan runs up to groundY + 11 inclusive. A point already above that finds no roof.
        for (int dy = block.getY() + 1; dy <= site.groundY() + RestHouses.TEMPLATE_HEIGHT; dy++) {
            cursor.set(block.getX(), dy, block.getZ());
            if (!level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty()) return true;
        }
        return false;
    }

    /** Height of the fallback digger at the reference scale; 0 when it cannot be created. */
    private static double referenceHeight(ServerLevel level) {
        // Any runtime failure while parsing or creating the entity yields 0, which makes stage
        // refuse the spot.
        try {
            PokemonProperties props = PokemonProperties.Companion.parse(DIGGER_PROPERTIES);
            props.setScaleModifier(REFERENCE_SCALE);
            return props.createEntity(level).getBbHeight();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Cobblemon species ids for the given names, as an immutable set. */
    private static Set<ResourceLocation> species(String... names) {
        Set<ResourceLocation> ids = new HashSet<>();
        for (String name : names) {
            ids.add(ResourceLocation.fromNamespaceAndPath("cobblemon", name));
        }
        // Set.copyOf returns an unmodifiable set, so the species constants cannot be changed
        // afterwards.
        return Set.copyOf(ids);
    }
}
