package dev.telvitor.common.cobblemonsafari.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Screen block entity: holds the cached panel layout, recomputed at most every
 * few game ticks.
 */
public class SafariWallScreenBlockEntity extends BlockEntity {

    /** Refresh cadence for the cached layout, in game ticks. */
    private static final long LAYOUT_REFRESH_TICKS = 10L;

    private WallScreenLayout layout;
    private long layoutComputedAt = Long.MIN_VALUE;

    public SafariWallScreenBlockEntity(BlockPos pos, BlockState state) {
        super(SafariBlockEntities.safariWallScreen(), pos, state);
        // Until a level is attached the layout is this block alone.
        this.layout = WallScreenLayout.single(pos);
    }

    /** The current panel layout, recomputed when the cache goes stale. */
    public WallScreenLayout layout() {
        Level level = this.getLevel();
        // With no level yet, the cached layout is returned and the time stamp is left untouched.
        if (level == null) {
            return this.layout;
        }
        long now = level.getGameTime();
        // The absolute difference also treats a game time set back below the stamp as stale.
        if (Math.abs(now - this.layoutComputedAt) >= LAYOUT_REFRESH_TICKS) {
            this.layout = WallScreenLayout.compute(level, this.getBlockPos(), this.getBlockState());
            this.layoutComputedAt = now;
        }
        return this.layout;
    }

}
