package dev.telvitor.common.cobblemonsafari.gate;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.util.FluidGuard;
import dev.telvitor.common.cobblemonsafari.util.LoadedChunks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * Clears the remains of trees cut by a structure's footprint.
 *
 * <p>The area around the site is scanned over several ticks for logs, leaves and vines.
 * Once the scan is complete, log groups that no longer rest on solid ground are removed
 * along with bee nests and cocoa pods attached to them, then leaves too far from any
 * remaining log, then vines that lost their support.
 */
public final class GateClearing {

    /** Default footprint half-width of a gate. */
    private static final int FOOTPRINT_HALF = 13;

    /** Margin past the footprint within which cut trees are removed. */
    private static final int CROWN_REACH = 6;

    /** Height above the ground that is cleared. */
    private static final int MAX_TREE_HEIGHT = 40;

    /** Leaf steps from a log within which a leaf counts as attached; also the scan margin around the removal box. */
    private static final int LEAF_REACH = 6;

    /** Depth below the ground at which the scan starts. */
    private static final int BELOW_GROUND = 6;

    /** Block update flags used for every removal. */
    private static final int PLACE_FLAGS = 18;

    /** Block reads per step, so the scan is spread over ticks. */
    private static final int READS_PER_TICK = 4096;

    private final BlockPos middle;

    private final String owner;

    /** Area that is never recorded or touched, or null. */
    @Nullable
    private final BoundingBox keep;

    private final int ground;

    private final Box scan;

    private final Box removal;

    private int nextColumn;

    private final Set<Long> logs = new HashSet<>();

    private final Set<Long> leaves = new HashSet<>();

    private final List<Long> vines = new ArrayList<>();

    /** Result of a step. */
    public enum Status {
        /** Work remains: keep calling {@link #step}. */
        RUNNING,
        /** The scan region is not loaded yet: re-check next tick. */
        WAITING,
        /** Cleared. */
        DONE
    }

    /**
     * @param level  the safari dimension
     * @param middle the lot's footprint center
     */
    public GateClearing(ServerLevel level, BlockPos middle) {
        // With FOOTPRINT_HALF 13, the removal box reaches 19 blocks from the middle (39 wide) and
        // the scan box reaches 25 (51 wide).
        this(level, middle, FOOTPRINT_HALF, null, "Safari Gate");
    }

    /**
     * @param level         the safari dimension
     * @param middle        the lot's footprint center
     * @param footprintHalf half-width of the structure's footprint
     * @param keep          box whose blocks are never touched, or null
     * @param owner         name for the summary log
     */
    public GateClearing(ServerLevel level, BlockPos middle, int footprintHalf, @Nullable BoundingBox keep, String owner) {
        this.middle = middle.immutable();
        this.owner = owner;
        this.keep = keep;
        // The block under the footprint center is taken as ground. Nothing at or below it is
        // removed.
        this.ground = middle.getY() - 1;
        int removeHalf = footprintHalf + CROWN_REACH;
        int scanHalf = removeHalf + LEAF_REACH;
        // Clamped to the build limit. Given room, the scan reaches 46 above ground so it sees
        // leaves over the 40-block removal top.
        int topBound = Math.min(level.getMaxBuildHeight() - 1, ground + MAX_TREE_HEIGHT + LEAF_REACH);
        this.scan = new Box(
                middle.getX() - scanHalf, middle.getX() + scanHalf,
                Math.max(level.getMinBuildHeight(), ground - BELOW_GROUND), topBound,
                middle.getZ() - scanHalf, middle.getZ() + scanHalf);
        // The removal box is the scan box shrunk by LEAF_REACH on each horizontal side. Logs and
        // leaves just outside it are still seen when judging what inside it stays attached.
        this.removal = new Box(
                middle.getX() - removeHalf, middle.getX() + removeHalf,
                ground + 1, Math.min(topBound, ground + MAX_TREE_HEIGHT),
                middle.getZ() - removeHalf, middle.getZ() + removeHalf);
    }

    /**
     * Advance the scan by one tick's budget.
     *
     * @param level the safari dimension
     * @return where the clearing stands — {@link Status#DONE} once the cut trees are removed
     */
    public Status step(ServerLevel level) {
        // nextColumn is left unchanged, so the scan resumes where it stopped once the area is
        // loaded.
        if (!loaded(level)) {
            return Status.WAITING;
        }
        int width = scan.maxX - scan.minX + 1;
        int columns = width * (scan.maxZ - scan.minZ + 1);
        int reads = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The budget is checked only between columns, so a step can exceed READS_PER_TICK by up to
        // one column's height.
        while (nextColumn < columns && reads < READS_PER_TICK) {
            // Columns advance along x, then z. With width 51, column 52 is (minX+1, minZ+1).
            int x = scan.minX + nextColumn % width;
            int z = scan.minZ + nextColumn / width;
            nextColumn++;
            // Stops at the highest non-air block, so a column whose surface is below scan.minY
            // reads nothing. With default sizes, a full scan is at most 2601 columns of 53 blocks,
            // about 34 steps.
            int top = Math.min(scan.maxY, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1);
            for (int y = scan.minY; y <= top; y++) {
                BlockState state = level.getBlockState(cursor.set(x, y, z));
                reads++;
                // Blocks inside the kept box are never recorded.
                if (keep != null && keep.isInside(cursor)) {
                    continue;
                }
                if (state.is(BlockTags.LOGS)) {
                    logs.add(cursor.asLong());
                } else if (state.is(Blocks.VINE)) {
                    vines.add(cursor.asLong());
                } else if (state.is(BlockTags.LEAVES)) {
                    leaves.add(cursor.asLong());
                }
            }
        }
        if (nextColumn < columns) {
            return Status.RUNNING;
        }
        // Runs in the same step as the last scan slice. The world may have changed since earlier
        // slices, so removal re-checks each state.
        removeCutTrees(level);
        return Status.DONE;
    }

    /**
     * Remove the scanned remains: logs severed from the ground, then leaves severed from
     * the remaining logs, then unsupported vines.
     */
    private void removeCutTrees(ServerLevel level) {
        // The group search uses the full leaf set so it can tell leaves under a log apart from
        // real ground.
        List<Long> cutLogs = floatingLogs(level, logs, leaves, scan, removal);
        cutLogs.forEach(logs::remove);
        // Leaves are judged against the logs that stay.
        List<Long> orphanLeaves = orphanLeaves(level, logs, leaves, removal);
        // Bee nests and cocoa pods attached to a removed log go with it.
        int nests = 0;
        for (long log : cutLogs) {
            BlockPos pos = BlockPos.of(log);
            // Skipped if the log is gone since the scan, and its neighbours are then not checked
            // either.
            if (!level.getBlockState(pos).is(BlockTags.LOGS)) {
                continue;
            }
            FluidGuard.remove(level, pos, PLACE_FLAGS);
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                // A nest or pod touching two cut logs is counted once, because it is already gone
                // when the second log is checked.
                if (level.getBlockState(next).is(Blocks.BEE_NEST) || level.getBlockState(next).is(Blocks.COCOA)) {
                    FluidGuard.remove(level, next, PLACE_FLAGS);
                    nests++;
                }
            }
        }
        for (long leaf : orphanLeaves) {
            BlockPos pos = BlockPos.of(leaf);
            if (level.getBlockState(pos).is(BlockTags.LEAVES)) {
                FluidGuard.remove(level, pos, PLACE_FLAGS);
            }
        }
        int lostVines = detachVines(level);
        if (!cutLogs.isEmpty() || !orphanLeaves.isEmpty() || lostVines > 0) {
            CobblemonSafari.LOGGER.debug("{} at {}: removed {} logs, {} leaves, {} bee nests or cocoa pods and {} vines of cut trees",
                    owner, middle.toShortString(), cutLogs.size(), orphanLeaves.size(), nests, lostVines);
        }
    }

    /**
     * Update every scanned vine from its neighbours and remove those left without support.
     *
     * @return how many vines were removed
     */
    private int detachVines(ServerLevel level) {
        // Top-down, re-reading each state, so a hanging run unravels within one pass.
        vines.sort((a, b) -> Integer.compare(BlockPos.getY(b), BlockPos.getY(a)));
        int removed = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (long vine : vines) {
            BlockState state = level.getBlockState(cursor.set(vine));
            // Skipped if the vine was removed earlier in this pass or changed since the scan.
            if (!state.is(Blocks.VINE)) {
                continue;
            }
            BlockState updated = Block.updateFromNeighbourShapes(state, level, cursor);
            // Block states are shared instances, so identity shows whether the neighbours changed
            // anything.
            if (updated == state) {
                continue;
            }
            // Air means no side has support left.
            if (updated.isAir()) {
                FluidGuard.remove(level, cursor, PLACE_FLAGS);
                removed++;
            } else {
                level.setBlock(cursor, updated, PLACE_FLAGS);
            }
        }
        return removed;
    }

    /**
     * Logs whose connected group, starting inside the removal box, neither touches the scan
     * box's edge nor rests on solid ground.
     *
     * @param logs    scanned positions of every log
     * @param leaves  scanned positions of every leaf
     * @param scan    the scanned region
     * @param removal the removal region
     * @return positions of the logs in unsupported groups
     */
    private static List<Long> floatingLogs(ServerLevel level, Set<Long> logs, Set<Long> leaves, Box scan, Box removal) {
        List<Long> result = new ArrayList<>();
        // Each group is flood-filled once, whatever its verdict.
        Set<Long> seen = new HashSet<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (long start : logs) {
            // A group that starts inside the removal box is removed whole if unsupported,
            // including its logs outside the box but inside the scan.
            if (seen.contains(start) || !removal.contains(BlockPos.of(start))) {
                continue;
            }
            List<Long> group = new ArrayList<>();
            boolean supported = false;
            ArrayDeque<Long> queue = new ArrayDeque<>();
            queue.add(start);
            seen.add(start);
            while (!queue.isEmpty()) {
                long current = queue.poll();
                group.add(current);
                BlockPos pos = BlockPos.of(current);
                // Touching the scan edge counts as support, since the group may continue past what
                // was scanned. This includes the bottom layer at ground minus 6.
                if (!supported && (scan.onEdge(pos) || restsOnSolid(level, pos, logs, leaves, cursor))) {
                    supported = true;
                }
                // All 26 neighbours are followed, so diagonal branches belong to the same group.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            long next = BlockPos.offset(current, dx, dy, dz);
                            if (logs.contains(next) && seen.add(next)) {
                                queue.add(next);
                            }
                        }
                    }
                }
            }
            if (!supported) {
                result.addAll(group);
            }
        }
        return result;
    }

    /** Whether the block below a log, not itself a scanned log or leaf, has a collision shape. */
    private static boolean restsOnSolid(ServerLevel level, BlockPos log, Set<Long> logs, Set<Long> leaves,
            BlockPos.MutableBlockPos cursor) {
        long below = BlockPos.offset(log.asLong(), 0, -1, 0);
        // A scanned log or leaf below holds nothing up by itself. Log-on-log support is judged
        // through the group, and leaves never count as ground.
        if (logs.contains(below) || leaves.contains(below)) {
            return false;
        }
        cursor.set(log.getX(), log.getY() - 1, log.getZ());
        return !level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty();
    }

    /**
     * Leaves inside the removal box that cannot reach a log within {@link #LEAF_REACH}
     * steps through other leaves. Persistent leaves are left alone.
     *
     * @param logs    the remaining logs
     * @param leaves  scanned positions of every leaf
     * @param removal the removal region
     * @return positions of the leaves to remove
     */
    private static List<Long> orphanLeaves(ServerLevel level, Set<Long> logs, Set<Long> leaves, Box removal) {
        // Breadth-first search from the logs over adjacent leaves, up to LEAF_REACH steps.
        Map<Long, Integer> distance = new HashMap<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        // Every remaining log seeds the search, including logs outside the removal box.
        for (long log : logs) {
            distance.put(log, 0);
            queue.add(log);
        }
        while (!queue.isEmpty()) {
            long current = queue.poll();
            int steps = distance.get(current);
            // A leaf at exactly LEAF_REACH steps is kept but not expanded. Only face-adjacent
            // leaves are followed.
            if (steps >= LEAF_REACH) {
                continue;
            }
            for (Direction side : Direction.values()) {
                long next = BlockPos.offset(current, side);
                if (leaves.contains(next) && !distance.containsKey(next)) {
                    distance.put(next, steps + 1);
                    queue.add(next);
                }
            }
        }
        List<Long> result = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (long leaf : leaves) {
            if (distance.containsKey(leaf)) {
                continue;
            }
            cursor.set(leaf);
            // Leaves outside the removal box serve only as paths and are never removed.
            if (!removal.contains(cursor)) {
                continue;
            }
            BlockState state = level.getBlockState(cursor);
            if (state.hasProperty(BlockStateProperties.PERSISTENT)
                    && state.getValue(BlockStateProperties.PERSISTENT)) {
                continue;
            }
            result.add(leaf);
        }
        return result;
    }

    /** Whether the whole scan region is loaded. */
    private boolean loaded(ServerLevel level) {
        // Only x and z are checked, since chunks load as whole columns.
        return LoadedChunks.areaReady(level, scan.minX, scan.minZ, scan.maxX, scan.maxZ);
    }

    private record Box(int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {

        boolean contains(BlockPos pos) {
            return pos.getX() >= minX && pos.getX() <= maxX
                    && pos.getY() >= minY && pos.getY() <= maxY
                    && pos.getZ() >= minZ && pos.getZ() <= maxZ;
        }

        boolean onEdge(BlockPos pos) {
            return pos.getX() == minX || pos.getX() == maxX
                    || pos.getY() == minY || pos.getY() == maxY
                    || pos.getZ() == minZ || pos.getZ() == maxZ;
        }
    }
}
