package dev.telvitor.common.cobblemonsafari.structure;

import dev.telvitor.common.cobblemonsafari.park.ParkGeometry;

import java.util.Locale;

/**
 * The eight compass points.
 */
public enum Compass {
    NORTH,
    NORTH_EAST,
    EAST,
    SOUTH_EAST,
    SOUTH,
    SOUTH_WEST,
    WEST,
    NORTH_WEST;

    private static final double SECTOR_DEGREES = 45.0;

    /** The lower-case id of this point, e.g. {@code north_east}. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The compass point of block {@code x},{@code z} as seen from the park centre. */
    public static Compass of(int x, int z) {
        double dx = x - ParkGeometry.CENTER_X;
        double dz = z - ParkGeometry.CENTER_Z;
        // Minecraft's yaw: north is -Z, east is +X.
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        // atan2(dx, -dz) gives 0 at north and 90 at east, in -180..180. Rounding centres each 45°
        // sector on its point. floorMod wraps negatives: -90 gives -2, then 6, which is WEST. The
        // constant order must stay clockwise from NORTH.
        int sector = (int) Math.round(bearing / SECTOR_DEGREES);
        return values()[Math.floorMod(sector, values().length)];
    }
}
