/*
 * Calls BallRules.isAllowed and ThrowTracker.isNight directly, without booting a server.
 */
package dev.telvitor.common.cobblemonsafari.capture;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class CaptureRulesTest {

    private static final ResourceLocation SAFARI_BALL = ResourceLocation.parse("cobblemon:safari_ball");

    /** Only an exact id is allowed; an empty allowlist allows no ball. */
    @Test
    void ballsAreAllowedByExactId() {
        assertTrue(BallRules.isAllowed(SAFARI_BALL, Set.of(SAFARI_BALL)));
        // The same path under another namespace is refused, so the namespace is part of the match.
        assertFalse(BallRules.isAllowed(ResourceLocation.parse("other:safari_ball"), Set.of(SAFARI_BALL)));
        assertFalse(BallRules.isAllowed(SAFARI_BALL, Set.of()));
    }

    /** Night is 12542..23459 inclusive, on any day, negative times folded in. */
    @Test
    void nightBoundaries() {
        // Each bound is checked from both sides, one tick apart.
        assertFalse(ThrowTracker.isNight(12541));
        assertTrue(ThrowTracker.isNight(12542));
        assertTrue(ThrowTracker.isNight(23459));
        assertFalse(ThrowTracker.isNight(23460));
        // 36600 folds by the 24000-tick day to 12600, inside the night.
        assertTrue(ThrowTracker.isNight(24000 + 12600));
        // -11458 folds up to 12542, the first night tick.
        assertTrue(ThrowTracker.isNight(12542 - 24000));
    }
}
