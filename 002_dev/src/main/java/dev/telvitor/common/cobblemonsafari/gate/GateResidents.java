package dev.telvitor.common.cobblemonsafari.gate;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The residents of a Safari Gate: the Safari Warden NPC standing beside the arch, and the
 * invulnerable, uncatchable companion Pokémon configured in {@link SafariConfig.Gate}.
 *
 * <p>Residents are recognised by their tags, and {@link #maintain} summons whatever is missing.
 */
public final class GateResidents {

	/** Marks the warden so {@link #maintain} can find one that already exists. */
	public static final String WARDEN_TAG = "cobblemon_safari.gate_warden";

	/** Marks a gate companion Pokémon. */
	public static final String COMPANION_TAG = "cobblemon_safari.gate_companion";

	/** Suffixed with the companion's slot index, so a gate's entries can be kept apart. */
	private static final String SLOT_TAG_PREFIX = COMPANION_TAG + '.';

	/** The item the warden holds. */
	private static final ResourceLocation SAFARI_BALL = ResourceLocation.fromNamespaceAndPath("cobblemon",
			"safari_ball");

	/** The warden's NPC class. */
	private static final ResourceLocation WARDEN_CLASS = CobblemonSafari.id("safari_warden");

	/** How close a player must be for the gate's residents to be maintained. */
	private static final double PLAYER_RANGE = 48.0;

	/** Where the warden stands: blocks along the portal and across it from the middle. */
	private static final int WARDEN_ALONG = 2;
	private static final int WARDEN_ACROSS = 3;

	/** How far around the gate existing wardens are searched for. */
	private static final double WARDEN_SEARCH = 12.0;

	/** How far from his spot the warden may roam before he is walked back. */
	private static final int WARDEN_LEASH = 4;

	/** Horizontal margin around the pane that the warden is kept out of. */
	private static final int PANE_CLEARANCE = 2;

	/** Vertical margin around the pane that the warden is kept out of. */
	private static final int PANE_CLEARANCE_HEIGHT = 1;

	/** How close a player must be to a warden to count as near him. */
	private static final double WARDEN_TALK_RANGE = 6.0;

	/** A resident further out than this many times its leash is teleported back instead of walked. */
	private static final double TELEPORT_FACTOR = 2.0;

	/** Companions are searched for within this many times the roam radius. */
	private static final double SEARCH_FACTOR = 3.0;

	/** Walk target speed used when walking a resident back. */
	private static final float RETURN_SPEED = 0.5F;

	/** Navigation speed used when the resident has no walk target memory. */
	private static final double NAVIGATION_SPEED = 1.0;

	/** How close a walked resident counts as home. */
	private static final int RETURN_CLOSE_ENOUGH = 2;

	/** Minimum distance from the pane's line, across the gate, for a companion's spawn spot. */
	private static final int DOORWAY_CLEARANCE = 2;

	/** How close counts as home for a warden walked out of the pane. */
	private static final int CLEARANCE_RETURN_CLOSE_ENOUGH = 0;

	/** Minimum height of the ground's collision shape for it to be stood on. */
	private static final double MIN_GROUND_TOP = 0.5;

	/** How far above and below the floor a standable spot is searched for. */
	private static final int SPOT_SEARCH_HEIGHT = 6;

	/** How many random places are tried for a companion before giving up. */
	private static final int SPAWN_ATTEMPTS = 8;

	/**
	 * Keys already warned about, shared by every gate, so each missing class, item, free spot or
	 * bad entry is logged once per run instead of on every pass.
	 */
	private static final Set<String> REPORTED = new HashSet<>();

	private GateResidents() {
	}

	/**
	 * Checks only the shared tag, so a companion with a broken or missing slot tag still counts as
	 * one here.
	 */
	public static boolean isCompanion(Entity entity) {
		return entity.getTags().contains(COMPANION_TAG);
	}

	public static boolean isResident(Entity entity) {
		return isCompanion(entity) || entity.getTags().contains(WARDEN_TAG);
	}

	/**
	 * Whether damage from {@code source} to {@code entity} should be cancelled: residents take no
	 * damage except from kill commands and from falling out of the world.
	 */
	public static boolean shouldCancelDamage(Entity entity, DamageSource source) {
		// Kill commands and the void still get through, so residents can always be removed.
		return isResident(entity)
				&& !source.is(DamageTypes.GENERIC_KILL)
				&& !source.is(DamageTypes.FELL_OUT_OF_WORLD);
	}

	/**
	 * Brings the warden and the companions of one gate in line with its configuration: creates the
	 * missing, removes the surplus, and brings strayed residents back. The warden is only kept when
	 * {@code keepsWarden} is set.
	 *
	 * <p>This does nothing while no player is in range.
	 */
	public static void maintain(ServerLevel level, BlockPos middle, Direction.Axis axis, boolean keepsWarden) {
		Vec3 centre = Vec3.atBottomCenterOf(middle);
		if (!level.hasNearbyAlivePlayer(centre.x, centre.y, centre.z, PLAYER_RANGE)) {
			return;
		}

		SafariConfig.Gate config = SafariConfigManager.get().gate;
		if (keepsWarden && config.spawnWarden) {
			maintainWarden(level, middle, axis);
		}
		maintainCompanions(level, middle, axis, config);
	}

	private static void maintainWarden(ServerLevel level, BlockPos middle, Direction.Axis axis) {
		// The search box is the middle block grown by 12 in every direction; a warden outside it
		// is not seen, so another is spawned.
		List<NPCEntity> wardens = level.getEntitiesOfClass(NPCEntity.class,
				new AABB(middle).inflate(WARDEN_SEARCH), entity -> entity.getTags().contains(WARDEN_TAG));

		BlockPos spot = wardenSpot(level, middle, axis);
		// With no spot, existing wardens are left as they are: none is discarded, leashed or
		// moved.
		if (spot == null) {
			reportOnce(middle.toShortString(),
					"No free spot for the Safari Warden beside the gate at {}");
			return;
		}

		if (wardens.isEmpty()) {
			spawnWarden(level, spot);
			return;
		}

		// Only one warden is kept per gate; any others are removed.
		for (int i = 1; i < wardens.size(); i++) {
			wardens.get(i).discard();
		}

		Vec3 centre = Vec3.atBottomCenterOf(spot);
		// The first warden the search returns is the one kept.
		NPCEntity warden = wardens.get(0);
		// A warden that holds nothing gets the Safari Ball back.
		if (warden.getMainHandItem().isEmpty()) {
			equipSafariBall(warden);
		}
		warden.restrictTo(spot, WARDEN_LEASH);
		double distance = horizontalDistance(warden.position(), centre);
		// Teleported when more than 8 blocks (4 × 2) away horizontally, in water, or more than 6
		// blocks above or below the spot; walked when between 4 and 8.
		if (distance > WARDEN_LEASH * TELEPORT_FACTOR || warden.isInWater() || Math.abs(warden.getY() - centre.y) > SPOT_SEARCH_HEIGHT) {
			warden.teleportTo(centre.x, centre.y, centre.z);
		} else if (distance > WARDEN_LEASH) {
			walkBack(warden, spot);
		}
	}

	/**
	 * Walks any warden standing in or right around the gate's pane back to his spot.
	 *
	 * <p>This does nothing while no player is in range.
	 */
	public static void keepWardenClearOfPane(ServerLevel level, BlockPos middle, Direction.Axis axis, AABB pane) {
		Vec3 centre = Vec3.atBottomCenterOf(middle);
		if (!level.hasNearbyAlivePlayer(centre.x, centre.y, centre.z, PLAYER_RANGE)) {
			return;
		}

		// Grows the pane by 2 blocks on each horizontal side and by 1 above and below.
		AABB clearance = pane.inflate(PANE_CLEARANCE, PANE_CLEARANCE_HEIGHT, PANE_CLEARANCE);
		// The query matches any overlapping bounding box; the predicate keeps only wardens whose
		// feet are inside the margin.
		List<NPCEntity> inside = level.getEntitiesOfClass(NPCEntity.class, clearance,
				entity -> entity.getTags().contains(WARDEN_TAG) && clearance.contains(entity.position()));
		if (inside.isEmpty()) {
			return;
		}

		BlockPos spot = wardenSpot(level, middle, axis);
		if (spot == null) {
			// maintainWarden reports the same condition when it has nothing to spawn one at.
			return;
		}
		for (NPCEntity warden : inside) {
			// A close-enough of 0 sends him onto the spot itself rather than near it.
			walkBack(warden, spot, CLEARANCE_RETURN_CLOSE_ENOUGH);
		}
	}

	/** Whether a Safari Warden is within {@link #WARDEN_TALK_RANGE} of the player. */
	public static boolean isNearWarden(ServerPlayer player) {
		// A box around the player's bounding box, so a warden within 6 blocks on each axis counts,
		// even when diagonally further than 6.
		return !player.level().getEntitiesOfClass(NPCEntity.class, player.getBoundingBox().inflate(WARDEN_TALK_RANGE),
				entity -> entity.getTags().contains(WARDEN_TAG)).isEmpty();
	}

	@Nullable
	private static BlockPos wardenSpot(ServerLevel level, BlockPos middle, Direction.Axis axis) {
		// The axis must be X or Z, since a clockwise turn of a vertical direction throws.
		Direction along = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
		Direction across = along.getClockWise();

		// The four corner positions beside the arch, tried in turn until one can be stood on.
		int[][] signs = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}};
		// Example: axis X and middle at (0, 64, 0) make along east and across south, so the
		// columns tried in x and z are (2, 3), (-2, 3), (2, -3), then (-2, -3).
		for (int[] sign : signs) {
			BlockPos column = middle.relative(along, WARDEN_ALONG * sign[0]).relative(across, WARDEN_ACROSS * sign[1]);
			BlockPos spot = standingSpot(level, column, middle.getY());
			if (spot != null) {
				return spot;
			}
		}
		return null;
	}

	/**
	 * Brings a roaming resident back within {@code roamRadius} of the gate: teleported when it is
	 * far beyond it, walked when it is just past it.
	 */
	private static void keepWithinReach(ServerLevel level, Mob resident, BlockPos middle, Direction.Axis axis, int roamRadius) {
		double distance = horizontalDistance(resident.position(), Vec3.atBottomCenterOf(middle));
		// With a roam radius of 5, a resident beyond 10 blocks is teleported and one between 5 and
		// 10 is walked; when no spot is found it stays put until the next pass.
		if (distance > roamRadius * TELEPORT_FACTOR) {
			// Always onto a standable spot (see roamSpot).
			BlockPos back = roamSpot(level, middle, axis, roamRadius, level.random);
			if (back != null) {
				resident.teleportTo(back.getX() + 0.5, back.getY(), back.getZ() + 0.5);
			}
		} else if (distance > roamRadius) {
			// Walks towards the gate's middle, not a roam spot, and counts as arrived within 2
			// blocks.
			walkBack(resident, middle);
		}
	}

	private static void walkBack(Mob resident, BlockPos middle) {
		walkBack(resident, middle, RETURN_CLOSE_ENOUGH);
	}

	/**
	 * Sends {@code resident} towards {@code target}: through its brain's walk target when it has
	 * that memory, otherwise through its navigation.
	 *
	 * @param closeEnough how near counts as arrived
	 */
	private static void walkBack(Mob resident, BlockPos target, int closeEnough) {
		Brain<?> brain = resident.getBrain();
		// Only a brain with the walk target memory registered is driven through it; others use
		// plain navigation.
		if (brain.checkMemory(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED)) {
			brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, RETURN_SPEED, closeEnough));
		} else {
			resident.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, NAVIGATION_SPEED);
		}
	}

	private static void spawnWarden(ServerLevel level, BlockPos spot) {
		NPCClass npcClass = NPCClasses.getByIdentifier(WARDEN_CLASS);
		if (npcClass == null) {
			reportOnce(WARDEN_CLASS.toString(),
					"NPC class {} is missing, Safari Gates will have no warden");
			return;
		}

		NPCEntity warden = new NPCEntity(level);
		warden.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
				level.random.nextFloat() * 360.0F, 0.0F);
		warden.setNpc(npcClass);
		warden.initialize(1);
		// The tag is what maintain searches for; without it a new warden would be spawned on each
		// pass.
		warden.addTag(WARDEN_TAG);
		equipSafariBall(warden);
		level.addFreshEntity(warden);
	}

	/**
	 * Puts a Safari Ball in the warden's main hand, with no chance of dropping it. Nothing is
	 * equipped when the item is not registered.
	 */
	private static void equipSafariBall(Mob warden) {
		// The item registry falls back to air for an unknown id, hence the air check rather than a
		// null check.
		Item ball = BuiltInRegistries.ITEM.get(SAFARI_BALL);
		if (ball == Items.AIR) {
			reportOnce(SAFARI_BALL.toString(), "Item {} not found; the Safari Warden holds nothing");
			return;
		}
		warden.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ball));
		warden.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
	}

	private static void maintainCompanions(ServerLevel level, BlockPos middle, Direction.Axis axis, SafariConfig.Gate config) {
		// Companions are looked for within three times the roam radius, e.g. 24 blocks for a
		// radius of 8; one further out is not found, and its slot is spawned again.
		List<PokemonEntity> found = level.getEntitiesOfClass(PokemonEntity.class,
				new AABB(middle).inflate(config.roamRadius * SEARCH_FACTOR), GateResidents::isCompanion);

		List<String> entries = config.companions;
		boolean[] present = new boolean[entries.size()];
		List<PokemonEntity> kept = new ArrayList<>();

		for (PokemonEntity pokemon : found) {
			int slot = slotOf(pokemon);
			// Slots at or past the end of the list appear when entries are removed from the
			// config.
			if (slot < 0 || slot >= present.length || present[slot]) {
				// A slot that is no longer configured, or one held twice: only one companion per
				// configured entry is kept.
				pokemon.discard();
				continue;
			}
			present[slot] = true;
			kept.add(pokemon);
		}

		for (PokemonEntity pokemon : kept) {
			keepWithinReach(level, pokemon, middle, axis, config.roamRadius);
		}

		// A slot whose spawn finds no spot or fails is tried again on the next pass.
		for (int slot = 0; slot < present.length; slot++) {
			if (!present[slot]) {
				spawnCompanion(level, middle, axis, config.roamRadius, slot, entries.get(slot));
			}
		}
	}

	private static void spawnCompanion(ServerLevel level, BlockPos middle, Direction.Axis axis, int roamRadius, int slot, String entry) {
		BlockPos spot = roamSpot(level, middle, axis, roamRadius, level.random);
		if (spot == null) {
			return;
		}

		PokemonEntity pokemon;
		try {
			// The uncatchable property is appended to every entry; a parse or creation failure is
			// reported once per entry string.
			pokemon = PokemonProperties.Companion.parse(entry + " uncatchable").createEntity(level);
		} catch (RuntimeException e) {
			reportOnce(entry, "Gate companion '{}' could not be created; check gate.companions in the config");
			return;
		}
		pokemon.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
				level.random.nextFloat() * 360.0F, 0.0F);
		pokemon.addTag(COMPANION_TAG);
		// Both tags are needed: the plain one marks a companion, the numbered one ties it to its
		// config entry.
		pokemon.addTag(SLOT_TAG_PREFIX + slot);
		// Invulnerability here and shouldCancelDamage both guard the companion.
		pokemon.setInvulnerable(true);
		level.addFreshEntity(pokemon);
	}

	/** The slot a companion was summoned for, or -1 when it has no valid slot tag. */
	private static int slotOf(Mob pokemon) {
		// The bare companion tag lacks the trailing dot and is not matched; the first numbered tag
		// decides, and a non-numeric suffix yields -1, which gets the companion discarded.
		for (String tag : pokemon.getTags()) {
			if (tag.startsWith(SLOT_TAG_PREFIX)) {
				try {
					return Integer.parseInt(tag.substring(SLOT_TAG_PREFIX.length()));
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * A random standable spot within {@code radius} of the gate and away from the pane's line, or
	 * {@code null} when none was found in {@link #SPAWN_ATTEMPTS} tries.
	 */
	@Nullable
	private static BlockPos roamSpot(ServerLevel level, BlockPos middle, Direction.Axis axis, int radius, RandomSource random) {
		for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
			// Offsets run from -radius to radius. Since the offset across the pane must be at
			// least 2, a radius below 2 never yields a spot and no companion is spawned.
			int dx = random.nextInt(2 * radius + 1) - radius;
			int dz = random.nextInt(2 * radius + 1) - radius;
			// A portal on the X axis spans X, so its across offset is dz.
			int acrossOffset = axis == Direction.Axis.X ? dz : dx;
			// Corners outside the circle are dropped: for radius 3, (3, 3) gives 18 > 9.
			if (dx * dx + dz * dz > radius * radius || Math.abs(acrossOffset) < PANE_CLEARANCE) {
				continue;
			}

			BlockPos spot = standingSpot(level, middle.offset(dx, 0, dz), middle.getY());
			if (spot != null) {
				return spot;
			}
		}
		return null;
	}

	/**
	 * The standable position in {@code column} nearest to {@code floorY}, searching up to
	 * {@link #SPOT_SEARCH_HEIGHT} blocks above and below and trying the higher one first.
	 */
	@Nullable
	private static BlockPos standingSpot(ServerLevel level, BlockPos column, int floorY) {
		// Tries floorY, then floorY+1, floorY-1, floorY+2 and so on, 13 heights in all; at equal
		// distance the higher one wins.
		for (int offset = 0; offset <= SPOT_SEARCH_HEIGHT; offset++) {
			BlockPos up = new BlockPos(column.getX(), floorY + offset, column.getZ());
			if (canStand(level, up)) {
				return up;
			}
			if (offset > 0) {
				BlockPos down = new BlockPos(column.getX(), floorY - offset, column.getZ());
				if (canStand(level, down)) {
					return down;
				}
			}
		}
		return null;
	}

	/** Solid enough ground below, and two free blocks without fluid at {@code pos}. */
	private static boolean canStand(ServerLevel level, BlockPos pos) {
		BlockPos below = pos.below();
		VoxelShape ground = level.getBlockState(below).getCollisionShape(level, below);
		// A top of at least 0.5 accepts slabs but not thin blocks such as carpets; fluid is
		// checked only in the lower of the two free blocks.
		return !ground.isEmpty()
				&& ground.max(Direction.Axis.Y) >= MIN_GROUND_TOP
				&& level.getFluidState(pos).isEmpty()
				&& level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
				&& level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
	}

	private static double horizontalDistance(Vec3 a, Vec3 b) {
		double dx = a.x - b.x;
		double dz = a.z - b.z;
		return Math.sqrt(dx * dx + dz * dz);
	}

	private static void reportOnce(String key, String message) {
		// The key also fills the message's {} placeholder.
		if (REPORTED.add(key)) {
			CobblemonSafari.LOGGER.warn(message, key);
		}
	}
}
