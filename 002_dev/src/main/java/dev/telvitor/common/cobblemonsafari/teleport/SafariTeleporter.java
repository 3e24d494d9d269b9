package dev.telvitor.common.cobblemonsafari.teleport;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.ExitDestination;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.park.ParkBoundary;
import dev.telvitor.common.cobblemonsafari.park.ParkGeometry;
import dev.telvitor.common.cobblemonsafari.session.ReturnPoint;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.LoadedChunks;
import dev.telvitor.common.cobblemonsafari.util.Surface;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * How players get in and out of the park, and where they can safely stand
 * once there.
 */
public final class SafariTeleporter {

    /**
     * With 4 attempts per ring, the 32 attempts cover rings 1 to 8, so the square's half-width
     * grows from 16 to 128 blocks.
     */
    private static final int MAX_ARRIVAL_ATTEMPTS = 32;
    private static final int ATTEMPTS_PER_RING = 4;
    /**
     * Distance in blocks that every arrival and shore keeps from surface rest houses.
     */
    private static final int ARRIVAL_HOUSE_MARGIN = 2;
    /**
     * Rings up to 12 cover a 25 by 25 square of columns around the start.
     */
    private static final int STANDING_SEARCH_RADIUS = 12;
    /** How far sideways a cave arrival may move off its recorded feet. */
    private static final int CAVERN_ARRIVAL_REACH = 4;
    /**
     * Tried in this order: the same height, then one up, then one down.
     */
    private static final int[] CAVERN_ARRIVAL_STEPS = {0, 1, -1};
    private static final int SHORE_SEARCH_RADIUS = 32;
    /**
     * Shore heights run from waterY - 2 to waterY + 3, six levels.
     */
    private static final int SHORE_HEIGHT_REACH = 3;
    /**
     * Each step advances one heading vector, so a heading of length 1 reaches at most 192 blocks.
     */
    private static final int SHORE_MARCH_DISTANCE = 192;
    /**
     * groundNear checks the feet plus up to 4 blocks below, five positions in all.
     */
    private static final int GROUND_DROP = 4;

    private SafariTeleporter() {
    }

    public static boolean sendIntoSafari(ServerPlayer player) {
        ServerLevel safari = SafariDimensions.level(player.getServer());
        if (safari == null) {
            CobblemonSafari.LOGGER.error("Safari dimension {} does not exist; check 'dimension' in the config", SafariDimensions.key().location());
            return false;
        }

        // Prefer the entrance arrival; fall back to a random spot if it isn't safe.
        RestHouses.ensureEntrance(safari);
        // An entrance arrival faces the player along its own yaw with level pitch. The random
        // fallback keeps the player's current facing.
        RestHouses.Arrival front = RestHouses.entranceArrival();
        if (front != null) {
            BlockPos feet = surface(safari, front.column().getX(), front.column().getZ());
            if (isSafe(safari, feet)) {
                teleport(player, safari, feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, front.yaw(), 0);

                return true;
            }
        }

        BlockPos arrival = findArrival(safari);
        if (arrival == null) return false;

        teleport(player, safari, arrival.getX() + 0.5, arrival.getY(), arrival.getZ() + 0.5, player.getYRot(), player.getXRot());

        return true;
    }

    public static void sendOut(ServerPlayer player, @Nullable ReturnPoint returnPoint) {
        MinecraftServer server = player.getServer();

        // The return point is used only when the config asks for it, its level exists, and it is
        // not the safari. Every other case ends at world spawn, so leaving never lands back in the
        // park.
        if (SafariConfigManager.get().hunt.exitDestination == ExitDestination.RETURN_POINT && returnPoint != null) {
            ServerLevel target = server.getLevel(returnPoint.dimensionKey());
            if (target != null && !SafariDimensions.isSafari(target)) {
                teleport(player, target, returnPoint.x(), returnPoint.y(), returnPoint.z(), returnPoint.yaw(), returnPoint.pitch());

                return;
            }
        }

        sendToWorldSpawn(player);
    }

    public static void sendToWorldSpawn(ServerPlayer player) {
        ServerLevel overworld = player.getServer().overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Only the spawn's x and z are used; the height comes from the surface lookup.
        BlockPos surface = surface(overworld, spawn.getX(), spawn.getZ());

        teleport(player, overworld, surface.getX() + 0.5, surface.getY(), surface.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    public static boolean sendToSurface(ServerPlayer player, ServerLevel level, int x, int z) {
        BlockPos spot = findStandingSpotNear(level, x, z);
        if (spot == null) return false;

        teleport(player, level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, player.getYRot(), player.getXRot());

        return true;
    }

    /** Sends the player to exactly these feet, without any safety search. */
    public static void sendToFeet(ServerPlayer player, ServerLevel level, BlockPos feet) {
        teleport(player, level, feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    /**
     * Puts the player on top of the column at {@code (x, z)}, however far up it is.
     * Unlike {@link #findStandingSpotNear}, this does not search or reject covered spots.
     */
    public static void sendToColumnTop(ServerPlayer player, ServerLevel level, int x, int z) {
        BlockPos surface = surface(level, x, z);
        teleport(player, level, surface.getX() + 0.5, surface.getY(), surface.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    /** Sends a player to a rest house arrival; returns false if no spot could be found. */
    public static boolean sendToArrival(ServerPlayer player, ServerLevel level, RestHouses.Arrival front) {
        BlockPos feet = arrivalFeet(level, front);
        if (feet == null) {
            return false;
        }

        teleport(player, level, feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, front.yaw(), 0);

        return true;
    }

    /**
     * Exact arrivals are checked around their recorded feet; surface arrivals use
     * the column top, or the nearest standing spot if that isn't safe.
     */
    @Nullable
    public static BlockPos arrivalFeet(ServerLevel level, RestHouses.Arrival front) {
        int x = front.column().getX();
        int z = front.column().getZ();

        // Exact arrivals never use the column top; they are searched around their recorded feet.
        if (front.exact()) return cavernFeet(level, front.column());

        BlockPos feet = surface(level, x, z);

        return isSafe(level, feet) ? feet : findStandingSpotNear(level, x, z);
    }

    /**
     * The arrival's own column stepped out {@code distance} blocks to the
     * {@code outward} face; null for exact arrivals or unsafe spots.
     */
    @Nullable
    public static BlockPos flightFeet(ServerLevel level, RestHouses.Arrival front, Direction outward, int distance) {
        if (front.exact()) return null;

        BlockPos column = front.column().relative(outward, distance);
        BlockPos feet = surface(level, column.getX(), column.getZ());

        return isSafe(level, feet) ? feet : null;
    }

    /**
     * The exact feet if they can be stood on, otherwise the nearest standable
     * spot in growing rings around them, one block up or down at most.
     */
    @Nullable
    private static BlockPos cavernFeet(ServerLevel level, BlockPos feet) {
        if (canStandAt(level, feet)) return feet;

        for (int radius = 1; radius <= CAVERN_ARRIVAL_REACH; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only the ring's border is kept (Chebyshev distance equals radius), so each
                    // column is tried once. Radius 4 gives 8 + 16 + 24 + 32 = 80 columns at three
                    // heights each.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    // The first hit in dx, dz order wins, not the nearest one in the ring.
                    for (int dy : CAVERN_ARRIVAL_STEPS) {
                        BlockPos candidate = feet.offset(dx, dy, dz);
                        if (canStandAt(level, candidate)) return candidate;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The nearest open-sky standing spot in growing rings; the first covered
     * spot found is only used as a fallback.
     */
    @Nullable
    public static BlockPos findStandingSpotNear(ServerLevel level, int x, int z) {
        BlockPos covered = null;

        // Radius 0 tries the requested column itself before any ring.
        for (int radius = 0; radius <= STANDING_SEARCH_RADIUS; radius++) {
            BlockPos best = null;
            int bestDistance = Integer.MAX_VALUE;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;

                    int cx = x + dx;
                    int cz = z + dz;
                    if (ParkBoundary.isOutside(cx, cz)) continue;
                    if (RestHouses.isNearSurfaceHouse(cx, cz, ARRIVAL_HOUSE_MARGIN)) continue;

                    BlockPos feet = surface(level, cx, cz);
                    if (!canStandAt(level, feet)) continue;

                    // Only the first covered spot is kept, which comes from the innermost ring
                    // that has one. An open-sky spot anywhere within the radius beats it.
                    if (!level.canSeeSky(feet)) {
                        if (covered == null) covered = feet;

                        continue;
                    }

                    // Squared distance within a ring favours edge midpoints: at radius 3, (3, 0)
                    // scores 9 and beats the corner (3, 3) at 18.
                    int distance = dx * dx + dz * dz;
                    if (distance < bestDistance) {
                        best =  feet;
                        bestDistance = distance;
                    }
                }
            }

            if (best != null) return best;
        }

        return covered;
    }

    /**
     * Drops straight down from {@code feet} until it finds ground to stand on;
     * null if a chunk on the way isn't loaded.
     */
    @Nullable
    public static BlockPos groundNear(ServerLevel level, BlockPos feet) {
        for (int drop = 0; drop <= GROUND_DROP; drop++) {
            BlockPos below = feet.below(drop);
            // An unready chunk ends the drop with null instead of searching further.
            if (!LoadedChunks.isReady(level, below)) return null;

            if (canStandAt(level, below)) return below;
        }

        // No ground within reach below; look around the original feet instead.
        return cavernFeet(level, feet);
    }

    /** Walks along {@code heading} from {@code (x, z)} until it reaches a shore near {@code waterY}. */
    @Nullable
    public static BlockPos findShoreToward(ServerLevel level, double x, int waterY, double z, Vec3 heading) {
        for (int step = 1; step <= SHORE_MARCH_DISTANCE; step++) {
            int cx = Mth.floor(x + heading.x * step);
            int cz =  Mth.floor(z + heading.z * step);
            // The first unready column ends the whole walk with null. Columns outside the park are
            // only skipped.
            if (!LoadedChunks.isReady(level, cx, cz)) return null;
            if (ParkBoundary.isOutside(cx, cz)) continue;

            Integer shoreY = shoreYAt(level, waterY, cx, cz);
            if (shoreY == null) continue;

            // Shore too close to a rest house; keep walking.
            if (RestHouses.isNearSurfaceHouse(cx, cz, ARRIVAL_HOUSE_MARGIN)) continue;

            return new BlockPos(cx, shoreY, cz);
        }

        return null;
    }

    /** The nearest shore around {@code (x, z)} in growing rings. */
    @Nullable
    public static BlockPos findShoreNear(ServerLevel level, int x, int waterY, int z) {
        // Starts at radius 1, so the starting column itself is never a shore candidate.
        for (int radius = 1; radius <= SHORE_SEARCH_RADIUS; radius++) {
            BlockPos best = null;
            int bestDistance = Integer.MAX_VALUE;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;

                    int cx = x + dx;
                    int cz = z + dz;
                    if (ParkBoundary.isOutside(cx, cz)) continue;
                    if (RestHouses.isNearSurfaceHouse(cx, cz, ARRIVAL_HOUSE_MARGIN)) continue;

                    Integer shoreY = shoreYAt(level, waterY, cx, cz);
                    if (shoreY == null) continue;

                    int distance = dx * dx + dz * dz;
                    if (distance < bestDistance) {
                        best = new BlockPos(cx, shoreY, cz);
                        bestDistance = distance;
                    }
                }
            }

            if (best != null) return best;
        }

        return null;
    }

    /** The lowest standable y in the column from two below to a few above the water level. */
    @Nullable
    private static Integer shoreYAt(ServerLevel level, int waterY, int x, int z) {
        for (int dy = -2; dy <= SHORE_HEIGHT_REACH; dy++) {
            BlockPos feet = new BlockPos(x, waterY + dy, z);
            // Scanning upward makes the lowest standable height win.
            if (canStandAt(level, feet)) return feet.getY();
        }

        return null;
    }

    private static boolean canStandAt(ServerLevel level, BlockPos feet) {
        // Both the feet and head blocks must lie inside the build range. The minimum height itself
        // is refused because its ground would be below the range.
        if (feet.getY() <= level.getMinBuildHeight() || feet.getY() + 1 >= level.getMaxBuildHeight()) return false;

        BlockPos groundPos = feet.below();
        BlockState ground = level.getBlockState(groundPos);

        // This catches any fluid, including waterlogged blocks.
        if (!ground.getFluidState().isEmpty()) return false; // water, lava, or waterlogged
        if (ground.is(BlockTags.LEAVES) || ground.is(BlockTags.LOGS)) return false;
        if (ground.is(Blocks.MAGMA_BLOCK) || ground.is(Blocks.CACTUS)) return false;
        // Campfires burn whatever stands on them.
        if (ground.is(BlockTags.CAMPFIRES)) return false;
        // Ground without collision, such as air or plants, cannot be stood on.
        if (ground.getCollisionShape(level, groundPos).isEmpty()) return false;

        return isFree(level, feet) && isFree(level, feet.above());
    }

    private static boolean isFree(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);

        // Besides needing empty collision, these hazards are refused even though some of them can
        // be walked into.
        return state.getCollisionShape(level, pos).isEmpty()
                && state.getFluidState().isEmpty()
                && !state.is(BlockTags.FIRE)
                && !state.is(Blocks.SWEET_BERRY_BUSH)
                && !state.is(Blocks.POWDER_SNOW)
                && !state.is(Blocks.COBWEB)
                && !state.is(Blocks.WITHER_ROSE);
    }

    private static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        // Dismount first so the player is moved alone. Resetting fall distance afterwards means a
        // fall in progress does no damage on arrival.
        player.stopRiding();
        player.teleportTo(level, x, y, z, yaw, pitch);
        player.resetFallDistance();

        // If the teleport silently failed we want to know, not guess.
        if (player.level() != level) {
            CobblemonSafari.LOGGER.warn(
                    "Teleport of {} to {} did not happen (thread {}); still in {}",
                    player.getGameProfile().getName(),
                    level.dimension().location(),
                    Thread.currentThread().getName(),
                    player.level().dimension().location());
        }
    }

    @Nullable
    private static BlockPos findArrival(ServerLevel level) {
        RandomSource random = level.getRandom();

        for (int attempt = 0; attempt < MAX_ARRIVAL_ATTEMPTS; attempt++) {
            // Random spot around (0, -422); the square widens every few attempts.
            int ring = 1 + attempt / ATTEMPTS_PER_RING;
            int radius = Math.max(1, ParkGeometry.ARRIVAL_SPREAD * ring);

            // nextInt(2r + 1) - r spans -r to r inclusive; r = 16 gives 33 possible offsets.
            int x = ParkGeometry.ARRIVAL_X + random.nextInt(radius * 2 + 1) - radius;
            int z = ParkGeometry.ARRIVAL_Z + random.nextInt(radius * 2 + 1) - radius;

            if (ParkBoundary.isOutside(x, z)) continue;

            if (RestHouses.isNearSurfaceHouse(x, z, ARRIVAL_HOUSE_MARGIN)) continue;

            BlockPos candidate = surface(level, x, z);
            if (!isSafe(level, candidate)) continue;
            // Belt and braces for structures the layout does not describe.
            if (level.structureManager().hasAnyStructureAt(candidate)) continue;

            return candidate;
        }

        return null;
    }

    private static BlockPos surface(ServerLevel level, int x, int z) {
        return Surface.forced(level, x, z);
    }

    /**
     * Looser than canStandAt: it only needs non-fluid, non-air ground and air at the feet and
     * head. Ground collision, hazards and the top build limit are not checked.
     */
    private static boolean isSafe(ServerLevel level, BlockPos feet) {
        if (feet.getY() <= level.getMinBuildHeight()) return false;

        BlockState ground = level.getBlockState(feet.below());
        if (!ground.getFluidState().isEmpty() || ground.isAir()) return false;

        return level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir();
    }
}
