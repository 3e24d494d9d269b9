package dev.telvitor.common.cobblemonsafari.park;

import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.border.WorldBorder;

/**
 * The safari world border.
 */
public final class SafariBorder {

    /** Warning distance, in blocks. */
    private static final int WARNING_BLOCKS = 16;

    /** Tolerance for calling the current border "ours" instead of re-applying it. */
    private static final double DRIFT_EPSILON = 0.01D;

    private SafariBorder() {
    }

    /**
     * Apply the park fence.
     */
    public static void apply(final MinecraftServer server) {
        // Without a safari level this returns without doing anything.
        final ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            return;
        }

        final WorldBorder border = safari.getWorldBorder();
        // The border is centred on the park centre, matching the square ParkBoundary tests
        // against.
        border.setCenter(ParkGeometry.CENTER_X, ParkGeometry.CENTER_Z);
        // setSize takes the full side length: 2 × 868 = 1736.
        border.setSize(ParkGeometry.BORDER_HALF_SIZE * 2.0D);
        border.setWarningBlocks(WARNING_BLOCKS);
    }

    /**
     * Re-applies the fence if it has drifted and resends it to every player in the safari.
     */
    public static void enforce(final MinecraftServer server) {
        final ServerLevel safari = SafariDimensions.level(server);
        if (safari == null) {
            // No safari level: nothing to correct.
            return;
        }

        // The border is re-applied only when it is off by more than 0.01, so a correct border is
        // left alone.
        if (hasDrifted(safari.getWorldBorder())) {
            apply(server);
        }

        // Every player in the safari is resent the border on each call, even when nothing drifted,
        // so each client's border is overwritten.
        for (final ServerPlayer player : safari.players()) {
            sendTo(player);
        }
    }

    /**
     * Hand one player our border.
     */
    public static void sendTo(final ServerPlayer player) {
        // Nothing is sent when the safari level is absent.
        final ServerLevel safari = SafariDimensions.level(player.getServer());
        if (safari != null) {
            player.connection.send(new ClientboundInitializeBorderPacket(safari.getWorldBorder()));
        }
    }

    private static boolean hasDrifted(final WorldBorder border) {
        // Size is compared against the full side length (1736), not the half size.
        return Math.abs(border.getCenterX() - ParkGeometry.CENTER_X) > DRIFT_EPSILON
                || Math.abs(border.getCenterZ() - ParkGeometry.CENTER_Z) > DRIFT_EPSILON
                || Math.abs(border.getSize() - ParkGeometry.BORDER_HALF_SIZE * 2.0D) > DRIFT_EPSILON;
    }

}
