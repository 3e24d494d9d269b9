package dev.telvitor.common.cobblemonsafari.util;

import java.util.Locale;

/**
 * Tick math for a game fixed at 20 ticks per second.
 */
public final class Ticks {

    /** Vanilla: ticks in a second. */
    public static final int PER_SECOND = 20;

    private Ticks() {}

    /** The number of ticks in 'seconds' seconds. Saturates instead of overflowing the int range. */
    public static int fromSeconds(long seconds) {
        var ticks = seconds * PER_SECOND;
        // The product is clamped before the cast. For example, 200,000,000 s is 4,000,000,000
        // ticks, which becomes Integer.MAX_VALUE instead of wrapping negative.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, ticks));
    }

    /** Seconds for display, rounded UP so that a fraction of a second still shows as ‘1’;
        zero or negative ticks give 0. */
    public static int toSecondsCeil(int ticks) {
        if (ticks <= 0) {
            return 0;
        }
        // Ceiling division: 21 ticks gives (21 + 19) / 20 = 2, and 20 ticks gives 1.
        return (ticks + PER_SECOND - 1) / PER_SECOND;
    }

    /** Ticks expressed as ‘M:SS’ (or ‘H:MM:SS’ past an hour), rounded up like {@link #toSecondsCeil}. */
    public static String format(int ticks) {
        var total = toSecondsCeil(ticks);
        // For example, 3,725 s gives 1:02:05, and 125 s gives 2:05.
        var hours = total / 3600;
        var minutes = total % 3600 / 60;
        var seconds = total % 60;
        return hours > 0
            ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
            : String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }
}
