package dev.telvitor.common.cobblemonsafari.spawn;

import net.minecraft.server.level.ServerLevel;

/** The day/night test shared by the weather-like events. */
final class SafariClock {

    /** A dimension day: dawn at 0, sunset at 12000. */
    private static final long DAY_TICKS = 24000L;

    /** Nightfall — when daytime ends. */
    private static final long SUNSET_TICK = 12000L;

    private SafariClock() {}

    /** Whether the level's time of day is before sunset. Read fresh on every call. */
    static boolean isDaytime(ServerLevel level) {
        // floorMod keeps negative day times in range. For example, -1000 maps to 23000, which
        // counts as night.
        return Math.floorMod(level.getDayTime(), DAY_TICKS) < SUNSET_TICK;
    }

    static boolean isNight(ServerLevel level) {
        return !isDaytime(level);
    }
}
