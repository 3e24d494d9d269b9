package dev.telvitor.common.cobblemonsafari.block;

import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenSetPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Authorisation and application of wall-screen edits.
 *
 * <p>The policy lives here, in one place: opening the editor and applying its change both call
 * {@link #canEdit}.
 *
 * <p>The policy: operators may always tune screens. Other players may not tune screens inside a
 * Safari dimension, nor screens near a Safari gate.
 */
public final class WallScreenSettings {
    private WallScreenSettings() {}

    /** Permission level needed to tune any screen. */
    private static final int OP_LEVEL = 2;

    /** How far from a screen a player may be and still edit it. */
    private static final double MAX_DISTANCE = 8.0;

    /** Horizontal reach when looking for a gate near a screen. */
    private static final int GATE_LOCK_HORIZONTAL = 14;

    /** Vertical reach when looking for a gate near a screen. */
    private static final int GATE_LOCK_VERTICAL = 12;

    /** Whether {@code player} may change the content of the frame at {@code pos} in {@code level}. */
    public static boolean canEdit(ServerPlayer player, Level level, BlockPos pos) {
        // Operators are checked first, so the dimension and gate locks never apply to them.
        if (player.hasPermissions(OP_LEVEL)) return true;
        if (SafariDimensions.isSafari(level)) return false;
        return !isNearGate(level, pos);
    }

    /** Opens the editor for the frame containing {@code pos}, if {@code player} may tune it. */
    public static void open(ServerPlayer player, BlockPos pos, BlockState state) {
        Level level = player.level();
        if (!canEdit(player, level, pos)) {
            // The true flag shows the refusal on the action bar instead of in chat.
            player.displayClientMessage(
                    Component.translatable(key("message.wall_screen_locked")), true);
            return;
        }
        WallScreenLayout layout = WallScreenLayout.compute(level, pos, state);
        // Content and tilt come from the anchor, not the clicked part, so the editor opens on the
        // frame's shared values.
        BlockState anchor = level.getBlockState(layout.anchorPos());
        SafariNetwork.sendWallScreenOpen(player, new SafariWallScreenOpenPayload(
                pos.immutable(),
                anchor.getValue(SafariWallScreenBlock.CONTENT),
                SafariWallScreenBlock.signedTilt(anchor)));
    }

    /** Applies the editor's change to every part of the frame, if {@code player} may tune it. */
    public static void handleSet(ServerPlayer player, SafariWallScreenSetPayload payload) {
        BlockPos pos = payload.pos();
        // Ignore requests from players farther than 8 blocks from the screen's centre.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > MAX_DISTANCE * MAX_DISTANCE) return;

        Level level = player.level();
        BlockState screenState = level.getBlockState(pos);
        WallScreenContent content = WallScreenContent.byOrdinal(payload.contentOrdinal());
        // The payload is checked before permission: the position must still hold a screen, the
        // ordinal must name a content, and tilt must lie within ±6.
        if (!(screenState.getBlock() instanceof SafariWallScreenBlock) || content == null
                || Math.abs(payload.tilt()) > SafariWallScreenBlock.MAX_TILT_STEPS) return;
        if (!canEdit(player, level, pos)) {
            player.displayClientMessage(
                    Component.translatable(key("message.wall_screen_locked")), true);
            return;
        }

        // The frame is recomputed from the current world, so parts added or removed since the
        // editor opened are included.
        WallScreenLayout layout = WallScreenLayout.compute(level, pos, screenState);
        Direction right = WallScreenLayout.rightOf(screenState.getValue(HorizontalDirectionalBlock.FACING));
        for (int i = 0; i < layout.width(); i++) {
            BlockPos part = layout.anchorPos().relative(right, i);
            BlockState state = level.getBlockState(part);
            if (!(state.getBlock() instanceof SafariWallScreenBlock)) continue;
            BlockState updated = SafariWallScreenBlock.withSignedTilt(state, payload.tilt())
                    .setValue(SafariWallScreenBlock.CONTENT, content);
            // Unchanged parts are not rewritten. The flags send the change to clients, skip
            // neighbour shape updates and trigger no neighbour block updates.
            if (updated != state) level.setBlock(part, updated, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** Whether any gate sits within the lock reach of {@code pos}. */
    private static boolean isNearGate(Level level, BlockPos pos) {
        // The box is 29 × 25 × 29, about 21,000 block reads for each check by a non-operator
        // outside a Safari dimension.
        for (BlockPos near : BlockPos.betweenClosed(
                pos.offset(-GATE_LOCK_HORIZONTAL, -GATE_LOCK_VERTICAL, -GATE_LOCK_HORIZONTAL),
                pos.offset(GATE_LOCK_HORIZONTAL, GATE_LOCK_VERTICAL, GATE_LOCK_HORIZONTAL))) {
            if (level.getBlockState(near).getBlock() instanceof SafariGateBlock) return true;
        }
        return false;
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
