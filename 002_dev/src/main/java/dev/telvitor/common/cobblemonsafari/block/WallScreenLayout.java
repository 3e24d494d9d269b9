package dev.telvitor.common.cobblemonsafari.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Multiblock geometry for the wall screen: a horizontal row of up to {@link #MAX_WIDTH} blocks.
 *
 * <p>The anchor is the frame's leftmost part (index 0). Its block state holds the content and tilt
 * the editor reads, so the whole frame is edited as a single unit from any of its parts.
 *
 * <p>Parts are paired by {@code facing}, so two adjacent frames on the same wall that differ in
 * rotation never merge together.
 */
public record WallScreenLayout(BlockPos anchorPos, int width, int index) {

    /** Maximum horizontal span. A longer row is split into frames of {@code MAX_WIDTH} parts. */
    public static final int MAX_WIDTH = 3;

    // Bounds the walk along the row towards its left end.
    private static final int MAX_ROW_SCAN = MAX_WIDTH * 16;

    /** {@link #WallScreenLayout(BlockPos, int, int)} of a one-block frame at {@code pos}. */
    public static WallScreenLayout single(BlockPos pos) {
        // Stored immutable so the layout keeps its position even if the caller later changes a
        // mutable one.
        return new WallScreenLayout(pos.immutable(), 1, 0);
    }

    /**
     * Resolves the frame containing {@code pos}.
     *
     * @param level   the level being read
     * @param pos     the part being inspected
     * @param state   the part's block state
     */
    public static WallScreenLayout compute(BlockGetter level, BlockPos pos, BlockState state) {
        // FACING is only read from screen blocks; getValue throws on a state that lacks the
        // property.
        if (!(state.getBlock() instanceof SafariWallScreenBlock)) return single(pos);

        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        // A row runs to the right from its anchor, so the walk towards the anchor goes the
        // opposite way.
        Direction toLeft = rightOf(facing).getOpposite();

        // Walk the row to its left end.
        int x = 0;
        while (x < MAX_ROW_SCAN && isPart(level, pos.relative(toLeft, x + 1), facing)) x++;

        // The row is cut into frames of MAX_WIDTH starting at its left end. With 5 parts and pos
        // fifth from the left, x = 4 and index = 1: frames are parts 0–2 and 3–4.
        int index = x % MAX_WIDTH;
        BlockPos anchor = pos.relative(toLeft, index);

        // Count the frame's parts to the anchor's right.
        int width = 1;
        while (width < MAX_WIDTH && isPart(level, anchor.relative(rightOf(facing), width), facing)) width++;

        // Width is below MAX_WIDTH for the row's last frame, e.g. 2 for parts 3–4 of a five-part
        // row.
        return new WallScreenLayout(anchor.immutable(), width, index);
    }

    /** The direction a row extends from its anchor: counter-clockwise of {@code facing}. */
    public static Direction rightOf(Direction facing) {
        return facing.getCounterClockWise();
    }

    /** A frame part of the same family: same block and same {@code facing}. */
    public static boolean isPart(BlockGetter level, BlockPos pos, Direction facing) {
        BlockState st = level.getBlockState(pos);
        // Only a matching facing makes a neighbour part of the same row.
        return st.getBlock() instanceof SafariWallScreenBlock
                && st.getValue(HorizontalDirectionalBlock.FACING) == facing;
    }

    /** Whether this part is the frame's anchor. */
    public boolean anchor() {
        return index == 0;
    }
}
