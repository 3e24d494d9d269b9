/*
 * Holds the latest stats payload in one static field: onStats replaces it, clear empties it, and
 * stats() returns null until a payload arrives or after clear.
 */
package dev.telvitor.common.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.network.SafariStatsPayload;

/** Latest stats received from the server. */
public final class StatsClientState {
    private static SafariStatsPayload stats;

    private StatsClientState() {}

    public static void onStats(SafariStatsPayload payload) {
        stats = payload;
    }

    public static void clear() {
        stats = null;
    }

    public static SafariStatsPayload stats() {
        return stats;
    }
}
