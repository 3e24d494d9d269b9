package dev.telvitor.common.cobblemonsafari.teleport;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.cobblemonsafari.util.LoadedChunks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Water travel on a swimmer: the rider is carried along the heading on a dive arc, diving below
 * the surface and coming back up at the end, with a camera spot chosen beside the route.
 */
final class TravelSwim {

	/**
	 * Party members only qualify when they can learn this move.
	 */
	private static final String DIVE_MOVE = "dive";
	private static final ResourceLocation SWIMMER_SPECIES = ResourceLocation.fromNamespaceAndPath("cobblemon", "wailmer");
	/**
	 * Handed to spawnMount with the party swimmer, which is null when no party member qualifies.
	 */
	private static final String SWIMMER_PROPERTIES = "wailmer level=50 shiny=false uncatchable";
	/**
	 * Blocks per tick. The duration is the route length divided by this, clamped to
	 * MIN_TICKS..MAX_TICKS. A 24-block open-water swim takes round(24 / 0.175) = 137 ticks.
	 */
	private static final double SPEED = 0.175D;
	/**
	 * Short routes still last this long, so they move slower than SPEED. An 8.5-block swim would
	 * be 49 ticks and is raised to 100.
	 */
	private static final int MIN_TICKS = 100;
	/**
	 * Routes longer than 220 * 0.175 = 38.5 blocks are capped here, so they move faster than
	 * SPEED.
	 */
	private static final int MAX_TICKS = 220;
	/** How far ahead an open-water dive heads, in blocks. */
	private static final double OPEN_WATER_DISTANCE = 24.0D;
	/** Depth of the arc's lowest point below the straight route. */
	private static final double DIVE_DEPTH = 3.0D;
	/** Holding point short of a destination shore, in blocks. */
	private static final double SHORE_GAP = 1.5D;
	/** Share of the swimmer's height that sits below the surface. */
	private static final double FLOAT_SHARE = 0.5D;
	/** Camera candidates, in degrees off the heading. */
	private static final double[] CAMERA_ANGLES = {100.0D, -100.0D, 140.0D, -140.0D, 60.0D, -60.0D, 180.0D};
	/**
	 * Horizontal distance from the start point, tried in this order.
	 */
	private static final double[] CAMERA_DISTANCES = {5.0D, 7.0D, 3.5D};
	/** Candidate heights above the start point. */
	private static final double[] CAMERA_HEIGHTS = {2.5D, 3.5D, 1.5D};
	/**
	 * Sight range with the camera out of water. It is compared squared.
	 */
	private static final double SIGHT_IN_AIR = 16.0D;
	/** Sight range when the camera is in water, shorter than in air. */
	private static final double SIGHT_IN_WATER = 10.0D;
	private static final int BUBBLES_PER_TICK = 4;
	/**
	 * Splash particles per burst, sent every fifth tick during a surface crossing.
	 */
	private static final int SPLASHES = 30;
	/** A dive starting within a block of the floating depth counts as starting from the surface. */
	private static final double SURFACE_TOLERANCE = 1.0D;
	/** Share of the duration spent on each surface crossing. */
	private static final double DIVE_SHARE = 0.2D;

	/** Where the swimmer ends, the water surface, and whether the dive starts at the surface. */
	record Dive(Vec3 end, double surface, boolean fromSurface) {
	}

	private TravelSwim() {
	}

	/** Swimming is available with the rider class and either a party swimmer or the fallback species. */
	static boolean available(final ServerPlayer player) {
		// Does not check that the player is in water; callers handle that through waterSurface.
		return TravelFlight.riderClassLoaded() && (TravelSwim.swimmerOf(player) != null
				|| PokemonSpecies.getByIdentifier(TravelSwim.SWIMMER_SPECIES) != null);
	}

	/** A party member that can carry the rider: liquid riding, seats, and able to learn {@code dive}. */
	private static @Nullable Pokemon swimmerOf(final ServerPlayer player) {
		// Party order decides; the first member that qualifies wins.
		for (final Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
			if (pokemon != null && !pokemon.isFainted()) {
				final RidingProperties riding = pokemon.getRiding();
				// Behaviours may be null for species without riding data, so check before
				// containsKey.
				if (riding.getBehaviours() != null
						&& riding.getBehaviours().containsKey(RidingStyle.LIQUID)
						&& !riding.getSeats().isEmpty()
						&& TravelBurrow.canLearn(pokemon, TravelSwim.DIVE_MOVE)) {
					return pokemon;
				}
			}
		}
		return null;
	}

	/**
	 * The waterline {@code y} of the water the player is in or standing on: anchored on the water
	 * block or the one beneath. {@code null} when neither is water.
	 */
	static @Nullable Double waterSurface(final ServerPlayer player) {
		final ServerLevel level = (ServerLevel) player.level();
		final BlockPos.MutableBlockPos cursor = player.blockPosition().mutable();
		// Tries the player's own block first, then the one below, for a player standing just above
		// the water.
		if (!level.getFluidState(cursor).is(FluidTags.WATER)) {
			cursor.move(0, -1, 0);
			if (!level.getFluidState(cursor).is(FluidTags.WATER)) {
				return null;
			}
		}
		// Climbs to the top of the water column, bounded by the build height so the loop always
		// ends.
		while (level.getFluidState(cursor.above()).is(FluidTags.WATER)
				&& cursor.getY() < level.getMaxBuildHeight()) {
			cursor.move(0, 1, 0);
		}
		// The top face of the highest water block: water up to y=62 gives 63.0.
		return cursor.getY() + 1.0D;
	}

	/** The swim toward a shore block, stopping {@link #SHORE_GAP} short of it. */
	static @Nullable TravelFlight.Flight dive(final ServerLevel level, final ServerPlayer player,
			final double surface, final BlockPos shore, final int now) {
		return TravelSwim.swim(level, player, surface, Vec3.atBottomCenterOf(shore), TravelSwim.SHORE_GAP, now);
	}

	/** The swim to open water along the given heading. */
	static @Nullable TravelFlight.Flight diveToward(final ServerLevel level, final ServerPlayer player,
			final double surface, final Vec3 heading, final int now) {
		// Exactly 24 blocks ahead only if the heading has unit length.
		final Vec3 target = player.position().add(heading.scale(TravelSwim.OPEN_WATER_DISTANCE));
		return TravelSwim.swim(level, player, surface, target, 0.0D, now);
	}

	/** Spawns the swimmer on the heading and mounts the rider; {@code null} when nothing fits. */
	private static @Nullable TravelFlight.Flight swim(final ServerLevel level, final ServerPlayer player,
			final double surface, final Vec3 target, final double gap, final int now) {
		// Only the horizontal offset counts; the height difference to the target is ignored.
		final Vec3 flat = new Vec3(target.x - player.getX(), 0.0D, target.z - player.getZ());
		final double length = flat.length();
		// A target almost straight above or below falls back to +Z rather than dividing by a
		// near-zero length.
		final Vec3 direction = length < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.scale(1.0D / length);
		// A gap larger than the distance gives a zero-length swim, never a negative one.
		final double swim = Math.max(0.0D, length - gap);
		final int duration = Mth.clamp((int) Math.round(swim / TravelSwim.SPEED), TravelSwim.MIN_TICKS,
				TravelSwim.MAX_TICKS);
		final Pokemon mount = TravelSwim.swimmerOf(player);
		final float yaw = TravelFlight.yawOf(direction);
		final PokemonEntity swimmer = TravelFlight.spawnMount(level, mount, TravelSwim.SWIMMER_PROPERTIES,
				player.position(), yaw, false, 0.0D);
		if (swimmer == null) {
			return null;
		}
		final double floatDepth = swimmer.getBbHeight() * TravelSwim.FLOAT_SHARE;
		// Start no higher than the floating depth. A player already deeper keeps their depth.
		final double startY = Math.min(player.getY(), surface - floatDepth);
		final Vec3 start = new Vec3(player.getX(), startY, player.getZ());
		// The end is always at floating depth, so every swim finishes at the surface.
		final Vec3 end = new Vec3(player.getX(), surface - floatDepth, player.getZ()).add(direction.scale(swim));
		// The camera is chosen before the rider exists. On failure the swimmer is discarded so
		// nothing is left spawned.
		final Vec3 camera = TravelSwim.cameraSpot(level, start, end, direction, swimmer.getBbHeight());
		if (camera == null) {
			swimmer.discard();
			return null;
		}
		swimmer.moveTo(start.x, start.y, start.z, yaw, 0.0F);
		final NPCEntity rider = TravelFlight.spawnRider(level, player, start, yaw, swimmer, true);
		if (rider == null) {
			swimmer.discard();
			return null;
		}
		TravelFlight.keepSeated(swimmer, rider, RidingStyle.LIQUID);
		// With surface 63 and a 2-block swimmer, floating depth is 62, so any start at y >= 61
		// counts as a surface start.
		final boolean fromSurface = startY >= surface - floatDepth - SURFACE_TOLERANCE;
		if (fromSurface) {
			level.playSound(null, start.x, surface, start.z, SoundEvents.PLAYER_SPLASH_HIGH_SPEED,
					SoundSource.NEUTRAL, 0.8F, 1.0F);
		}
		final Vec3 look = start.add(0.0D, swimmer.getBbHeight(), 0.0D);
		return new TravelFlight.Flight(swimmer, rider, start, direction, false, now, camera, look, duration, null,
				new Dive(end, surface, fromSurface));
	}

	/** One tick of the arc; {@code true} once the swim is complete. */
	static boolean tick(final TravelFlight.Flight flight, final int now) {
		final Dive dive = flight.dive();
		final int elapsed = now - flight.startTick();
		// Capped at 1 so late ticks stay on the end point.
		final double progress = Math.min(1.0D, (double) elapsed / flight.duration());
		// Only surface starts dip below the straight line; deep starts run straight up to the end.
		final Vec3 next = TravelSwim.position(flight.spot(), dive.end(), progress, dive.fromSurface() ? DIVE_DEPTH : 0.0D);
		final PokemonEntity swimmer = flight.bird();
		// Velocity is set to the step just taken, measured from the old position before setPos
		// moves it.
		swimmer.setDeltaMovement(next.subtract(swimmer.position()));
		swimmer.setPos(next);
		final float yaw = TravelFlight.yawOf(flight.direction());
		swimmer.setYRot(yaw);
		swimmer.setYBodyRot(yaw);
		swimmer.setYHeadRot(yaw);
		// Re-seated every tick so the rider stays mounted while the swimmer is moved directly.
		TravelFlight.keepSeated(swimmer, flight.rider(), RidingStyle.LIQUID);
		flight.rider().setYRot(yaw);
		flight.rider().setYHeadRot(yaw);
		TravelSwim.effects((ServerLevel) swimmer.level(), dive, next, progress, elapsed);
		return progress >= 1.0D;
	}

	/** Whether the swimmer is beyond sight of the camera; the range is shorter with the camera in water. */
	static boolean outOfSight(final TravelFlight.Flight flight) {
		final PokemonEntity swimmer = flight.bird();
		final Vec3 camera = flight.camera();
		final boolean underWater = swimmer.level().getFluidState(BlockPos.containing(camera)).is(FluidTags.WATER);
		final double sight = underWater ? TravelSwim.SIGHT_IN_WATER : TravelSwim.SIGHT_IN_AIR;
		// Squared distances avoid a square root.
		return swimmer.position().distanceToSqr(camera) > sight * sight;
	}

	/** Along the route with {@code smoothstep}; depth by {@code sin}. */
	private static Vec3 position(final Vec3 start, final Vec3 end, final double progress, final double dip) {
		// Smoothstep eases in and out and still reaches the midpoint at progress 0.5.
		final Vec3 along = start.lerp(end, Mth.smoothstep(progress));
		// Sin is 0 at both ends and 1 at progress 0.5, so the dip is deepest midway and the ends
		// are untouched.
		return along.subtract(0.0D, dip * Mth.sin((float) (progress * Math.PI)), 0.0D);
	}

	/** Bubbles under water, splashes and sounds at the surface crossings. */
	private static void effects(final ServerLevel level, final Dive dive, final Vec3 at, final double progress,
			final int elapsed) {
		// The first 20% counts as diving only for surface starts; the last 20% is always
		// surfacing.
		final boolean diving = progress < DIVE_SHARE && dive.fromSurface();
		final boolean surfacing = progress > 1.0D - DIVE_SHARE;
		if (diving || surfacing) {
			if (elapsed % 5 == 0) {
				level.sendParticles(ParticleTypes.SPLASH, at.x, dive.surface(), at.z, SPLASHES, 0.8D, 0.1D, 0.8D, 0.2D);
			}
			// Reads as (elapsed == 0 && diving) || progress >= 1: one splash sound on entry and
			// one on arrival.
			if (elapsed == 0 && diving || progress >= 1.0D) {
				level.playSound(null, at.x, dive.surface(), at.z, SoundEvents.PLAYER_SPLASH,
						SoundSource.NEUTRAL, 0.8F, 0.9F);
			}
		} else {
			// Between crossings, bubbles rise from half a block above the swimmer's position.
			level.sendParticles(ParticleTypes.BUBBLE, at.x, at.y + 0.5D, at.z,
					BUBBLES_PER_TICK, 0.4D, 0.4D, 0.4D, 0.05D);
		}
	}

	/**
	 * A free camera spot beside the route that sees the start and, preferably, the midway point;
	 * the first spot seeing only the start is the fallback. {@code null} when none is found.
	 */
	private static @Nullable Vec3 cameraSpot(final ServerLevel level, final Vec3 start, final Vec3 end,
			final Vec3 direction, final double height) {
		// Aims at half the swimmer's height, the part above the waterline at floating depth.
		final Vec3 target = start.add(0.0D, height * FLOAT_SHARE, 0.0D);
		final Vec3 midway = start.lerp(end, 0.5D).add(0.0D, height * FLOAT_SHARE, 0.0D);
		Vec3 fallback = null;
		// Heights are the outer loop, so a lower-priority height is tried only after every
		// distance and angle at the earlier ones.
		for (final double above : TravelSwim.CAMERA_HEIGHTS) {
			for (final double distance : TravelSwim.CAMERA_DISTANCES) {
				for (final double angle : TravelSwim.CAMERA_ANGLES) {
					// yRot turns the heading about the vertical axis.
					final Vec3 offset = direction.yRot((float) Math.toRadians(angle)).scale(distance);
					final Vec3 camera = start.add(offset).add(0.0D, above, 0.0D);
					if (TravelSwim.free(level, BlockPos.containing(camera))
							&& TravelFlight.sees(level, camera, target)) {
						if (TravelFlight.sees(level, camera, midway)) {
							return camera;
						}
						// Only the first spot that sees the start alone is kept, for when no spot
						// sees the midpoint.
						if (fallback == null) {
							fallback = camera;
						}
					}
				}
			}
		}
		return fallback;
	}

	/** The block and the one above are loaded, without collision, and not lava. */
	private static boolean free(final ServerLevel level, final BlockPos block) {
		// The camera needs two clear blocks, its own and the one above.
		for (final BlockPos pos : new BlockPos[] {block, block.above()}) {
			// Unready chunks count as blocked, so the search never needs a chunk loaded.
			if (!LoadedChunks.isReady(level, pos)
					|| !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
					|| level.getFluidState(pos).is(FluidTags.LAVA)) {
				return false;
			}
		}
		return true;
	}
}
