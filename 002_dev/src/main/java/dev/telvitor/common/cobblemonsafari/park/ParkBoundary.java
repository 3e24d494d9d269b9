package dev.telvitor.common.cobblemonsafari.park;

import dev.telvitor.common.cobblemonsafari.teleport.SafariTeleporter;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The edge of the park.
 *
 * <p>Players found past the border are brought back inside.
 */
public final class ParkBoundary {

    /** How far inside the fence a player outside it is set down. */
    private static final int PULLBACK_DISTANCE = 8;

    private ParkBoundary() {
    }

    /** True once the position lies past the park fence. */
    public static boolean isOutside(final double x, final double z) {
        // The park is a square, and the test is strict: a coordinate exactly 868 from the centre
        // still counts as inside.
        return Math.abs(x - ParkGeometry.CENTER_X) > ParkGeometry.BORDER_HALF_SIZE
                || Math.abs(z - ParkGeometry.CENTER_Z) > ParkGeometry.BORDER_HALF_SIZE;
    }

    /**
     * Brings the player back inside the fence.
     */
    public static void pullBack(final ServerPlayer player) {
        // The limit is 868 - 8 = 860; Math.max keeps it from going negative if the border ever
        // shrinks below the pullback distance.
        final int limit = Math.max(0, ParkGeometry.BORDER_HALF_SIZE - PULLBACK_DISTANCE);
        // Only an axis that is over moves: a player at x=900, z=100 lands at x=860, z=100.
        final int x = (int) Math.floor(
                clamp(player.getX(), ParkGeometry.CENTER_X - limit, ParkGeometry.CENTER_X + limit));
        final int z = (int) Math.floor(
                clamp(player.getZ(), ParkGeometry.CENTER_Z - limit, ParkGeometry.CENTER_Z + limit));

        final ServerLevel safari = (ServerLevel) player.level();
        // When no surface spot is placed, the player is put on the column top instead.
        if (!SafariTeleporter.sendToSurface(player, safari, x, z)) {
            SafariTeleporter.sendToColumnTop(player, safari, x, z);
        }

        player.displayClientMessage(Component.translatable("cobblemon_safari.message.boundary"), true);
    }

    private static double clamp(final double value, final double min, final double max) {
        return Math.max(min, Math.min(max, value));
    }
}
