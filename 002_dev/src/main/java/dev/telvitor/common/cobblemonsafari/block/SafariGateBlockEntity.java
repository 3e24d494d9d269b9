package dev.telvitor.common.cobblemonsafari.block;

import dev.telvitor.common.cobblemonsafari.gate.GateClearing;
import dev.telvitor.common.cobblemonsafari.gate.GateResidents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * One block of a gate span. The corner block of a span drives a {@link GateClearing}
 * sweep while {@link #clearTrees} is set, and periodically has {@link GateResidents}
 * keep the Warden clear of the gate pane and maintain the gate's residents.
 */
public class SafariGateBlockEntity extends BlockEntity {

    /** NBT key for whether the gate keeps its Warden. */
    public static final String KEEPS_WARDEN_KEY = "keeps_warden";

    /** NBT key for whether the span's trees are being cleared. */
    public static final String CLEAR_TREES_KEY = "clear_trees";

    /** How often the resident check runs, in ticks. */
    private static final int CHECK_INTERVAL_TICKS = 100;

    /** How often the pane guard runs, in ticks. */
    private static final int PANE_GUARD_INTERVAL_TICKS = 20;

    /** Ticks after loading before any warden maintenance runs. */
    private static final int WARMUP_TICKS = 200;

    /** How often a corner checks whether to start a clearing sweep, in ticks. */
    private static final int CLEARING_CHECK_TICKS = 10;

    /** Largest width and height of a gate span, in blocks. */
    private static final int MAX_GATE_SPAN = 8;

    /** Ticks since this block entity loaded. */
    private int ticksLoaded;

    private boolean keepsWarden;

    private boolean clearTrees;

    /** An in-flight clearing sweep carried across ticks, or null between sweeps. */
    @Nullable
    private GateClearing clearing;

    public SafariGateBlockEntity(BlockPos pos, BlockState state) {
        super(SafariBlockEntities.safariGate(), pos, state);
    }

    /**
     * Only the warden and clearing flags persist; an in-flight sweep and the tick count restart on
     * every load.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key means the gate keeps its warden.
        this.keepsWarden = !tag.contains(KEEPS_WARDEN_KEY) || tag.getBoolean(KEEPS_WARDEN_KEY);
        this.clearTrees = tag.getBoolean(CLEAR_TREES_KEY);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean(KEEPS_WARDEN_KEY, keepsWarden);
        // Written only when set, so a missing key loads as false.
        if (clearTrees) {
            tag.putBoolean(CLEAR_TREES_KEY, true);
        }
    }

    /**
     * Every gate block ticks, but only a span's corner does any work. Adding pos.hashCode()
     * staggers gates across ticks, and floorMod keeps the phase non-negative for negative hashes.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SafariGateBlockEntity gate) {
        gate.ticksLoaded++;
        // Advance a running sweep; once done, clear the mark on the whole span.
        if (gate.clearing != null && level instanceof ServerLevel clearingLevel) {
            GateClearing.Status status = gate.clearing.step(clearingLevel);
            // Any status other than RUNNING drops the sweep. Only DONE clears the marks, so after
            // any other status the span stays marked and a corner starts a fresh sweep later.
            if (status != GateClearing.Status.RUNNING) {
                gate.clearing = null;
            }
            if (status == GateClearing.Status.DONE) {
                finishClearing(level, pos, state);
            }
        }
        // A marked corner starts a new sweep when none is running.
        if (gate.clearTrees && gate.clearing == null
                && level instanceof ServerLevel clearLevel
                && Math.floorMod(gate.ticksLoaded + pos.hashCode(), CLEARING_CHECK_TICKS) == 0
                && isCorner(level, pos, state)) {
            startClearing(clearLevel, pos, state, gate);
        }
        // With intervals of 100 and 20, phases 0, 20, 40, 60 and 80 run the pane guard: five times
        // per 100 ticks. Only phase 0 also runs the resident check.
        int phase = Math.floorMod(gate.ticksLoaded + pos.hashCode(), CHECK_INTERVAL_TICKS);
        boolean residentCheck = phase == 0;
        // The pane guard runs every PANE_GUARD_INTERVAL_TICKS; the resident check
        // only on every CHECK_INTERVAL_TICKS.
        if (gate.ticksLoaded >= WARMUP_TICKS
                && phase % PANE_GUARD_INTERVAL_TICKS == 0
                && level instanceof ServerLevel serverLevel
                && isCorner(level, pos, state)) {
            Direction.Axis axis = state.getValue(SafariGateBlock.AXIS);
            int width = widthOf(level, pos, axis);
            Direction along = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
            // The offset is width / 2. For width 5 that is 2, the centre block; for width 4 it is
            // also 2.
            BlockPos middle = pos.relative(along, width / 2);
            GateResidents.keepWardenClearOfPane(serverLevel, middle, axis, paneBox(level, pos, along, width));
            if (!residentCheck) {
                return;
            }
            List<SafariGateBlockEntity> blocks = gateBlocks(level, pos, along, width);
            // Picks up a mark set on any block of the span, not only on the corner.
            if (gate.clearing == null && blocks.stream().anyMatch(block -> block.clearTrees)) {
                gate.clearing = new GateClearing(serverLevel, middle);
            }
            GateResidents.maintain(serverLevel, middle, axis,
                    blocks.stream().anyMatch(block -> block.keepsWarden));
            return;
        }
    }

    /** Starts a sweep centered on the middle of the span this corner backs. */
    private static void startClearing(ServerLevel level, BlockPos corner, BlockState state, SafariGateBlockEntity gate) {
        Direction.Axis axis = state.getValue(SafariGateBlock.AXIS);
        Direction along = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        gate.clearing = new GateClearing(level, corner.relative(along, widthOf(level, corner, axis) / 2));
    }

    /** After a finished sweep, clears the mark on every block of the span. */
    private static void finishClearing(Level level, BlockPos corner, BlockState state) {
        Direction.Axis axis = state.getValue(SafariGateBlock.AXIS);
        Direction along = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        for (SafariGateBlockEntity block : gateBlocks(level, corner, along, widthOf(level, corner, axis))) {
            block.clearTrees = false;
            block.setChanged();
        }
    }

    /** True at the corner backing the span: no gate block below or on its axis-negative side. */
    private static boolean isCorner(Level level, BlockPos pos, BlockState state) {
        Direction back = Direction.fromAxisAndDirection(
                state.getValue(SafariGateBlock.AXIS), Direction.AxisDirection.NEGATIVE);
        // Only the bottom block at the axis-negative end of a span qualifies, so each span is
        // driven once.
        return !isGate(level, pos.below()) && !isGate(level, pos.relative(back));
    }

    /** The box covered by the gate span's blocks. */
    private static AABB paneBox(Level level, BlockPos corner, Direction along, int width) {
        // Height counts gate blocks above the corner column only, capped at MAX_GATE_SPAN. For
        // corner (0,64,0), along EAST, width 3 and height 2, the box runs from (0,64,0) to
        // (3,66,1).
        int height = 1;
        while (height < MAX_GATE_SPAN && isGate(level, corner.above(height))) {
            height++;
        }
        BlockPos far = corner.relative(along, width - 1).above(height - 1);
        return new AABB(corner.getX(), corner.getY(), corner.getZ(),
                far.getX() + 1, far.getY() + 1, far.getZ() + 1);
    }

    /** Length of the gate row to the along-side of this block, at least 1. */
    private static int widthOf(Level level, BlockPos corner, Direction.Axis axis) {
        Direction along = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        int width = 1;
        // Capped, so a longer row still reports a width of MAX_GATE_SPAN.
        while (width < MAX_GATE_SPAN && isGate(level, corner.relative(along, width))) {
            width++;
        }
        return width;
    }

    /** Every gate block entity of the span whose bottom block is the corner. */
    private static List<SafariGateBlockEntity> gateBlocks(Level level, BlockPos corner, Direction along, int width) {
        List<SafariGateBlockEntity> blocks = new ArrayList<>();
        for (int x = 0; x < width; x++) {
            // Each column is scanned upward and stops at its first non-gate block, so columns can
            // differ in height.
            for (int y = 0; y < MAX_GATE_SPAN && level.getBlockEntity(corner.relative(along, x).above(y))
                    instanceof SafariGateBlockEntity gate; y++) {
                blocks.add(gate);
            }
        }
        return blocks;
    }

    private static boolean isGate(Level level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof SafariGateBlock;
    }
}
