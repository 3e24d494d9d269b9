package dev.telvitor.common.cobblemonsafari.structure;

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

    /** The compass point of block {@code x},{@code z} as seen from the origin. */
    public static Compass of(int x, int z) {
        // Bearings are taken from the world origin at 0,0.
        double dx = x - 0;
        double dz = z - 0;
        // Minecraft's yaw: north is -Z, east is +X.
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        // atan2(dx, -dz) gives 0 at north and 90 at east, in -180..180. Rounding centres each 45°
        // sector on its point. floorMod wraps negatives: -90 gives -2, then 6, which is WEST. The
        // constant order must stay clockwise from NORTH.
        int sector = (int) Math.round(bearing / SECTOR_DEGREES);
        return values()[Math.floorMod(sector, values().length)];
    }
}
