/*
 * Chooses the ARGB colour for the timer text from the remaining ticks. It is grey once the time is
 * up, pulsing red at or under the critical threshold, amber at or under the low threshold and
 * white otherwise.
 */
package dev.telvitor.common.cobblemonsafari.client.hud;

import dev.telvitor.common.cobblemonsafari.config.SafariClientConfig;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

public final class TimerStyle {

    private static final int COLOR_NORMAL = 0xFFFFFFFF;
    private static final int COLOR_LOW = 0xFFFFC04D;
    private static final int COLOR_CRITICAL = 0xFFFF5555;
    private static final int COLOR_CRITICAL_DIM = 0xFFAA2222;
    private static final int COLOR_EXPIRED = 0xFFAAAAAA;

    private static final int PULSE_HALF_PERIOD_TICKS = 10;

    private TimerStyle() {}

    public static int color(int remainingTicks, long clientGameTime, SafariClientConfig config) {
        if (remainingTicks <= 0) {
            return COLOR_EXPIRED;
        }

        // Rounding up means a final partial second still counts as a whole second when compared
        // with the thresholds.
        int seconds = Ticks.toSecondsCeil(remainingTicks);
        // The critical check runs first, so it wins whenever both thresholds cover the same
        // second.
        if (seconds <= config.hud.criticalTimeSeconds) {
            // Alternates every 10 game ticks, bright for ticks 0 to 9 and dim for ticks 10 to 19.
            boolean bright = (clientGameTime / PULSE_HALF_PERIOD_TICKS) % 2 == 0;
            return bright ? COLOR_CRITICAL : COLOR_CRITICAL_DIM;
        }
        if (seconds <= config.hud.lowTimeSeconds) {
            return COLOR_LOW;
        }
        return COLOR_NORMAL;
    }
}
