/*
 * Mirrors the featured rotation the server last sent: the entry list, an optional swarm entry, and
 * timing. onFeatured turns the relative countdown into an absolute wall-clock deadline and records
 * when the displayed content last changed. clear returns every field to its state before any
 * payload, including received.
 */
package dev.telvitor.common.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.network.SafariFeaturedPayload;

import java.util.List;
import java.util.Objects;

public final class FeaturedClientState {

    private static boolean received;
    private static boolean enabled;
    private static List<SafariFeaturedPayload.Entry> entries = List.of();
    private static SafariFeaturedPayload.Entry swarm;
    private static long rotationEndsAtMillis;
    private static long rotationLengthMillis;
    private static long changedAtMillis;

    private FeaturedClientState() {}

    public static void onFeatured(SafariFeaturedPayload payload) {
        long now = System.currentTimeMillis();
        // changedAtMillis moves only on the first payload or when entries or swarm differ by
        // equals. A resend with the same content and a fresh countdown keeps the old timestamp.
        if (!received || !payload.entries().equals(entries) || !Objects.equals(payload.swarm(), swarm)) {
            changedAtMillis = now;
        }
        received = true;

        enabled = payload.enabled();
        entries = payload.entries();
        swarm = payload.swarm();
        // For example, a now of 1,000,000 ms and 60,000 ms left give a deadline of 1,060,000.
        rotationEndsAtMillis = now + payload.millisUntilRotation();
        rotationLengthMillis = payload.rotationLengthMillis();
    }

    public static void clear() {
        received = false;
        enabled = false;
        entries = List.of();
        swarm = null;
        rotationEndsAtMillis = 0;
        rotationLengthMillis = 0;
        changedAtMillis = 0;
    }

    public static SafariFeaturedPayload.Entry swarm() {
        return swarm;
    }

    public static boolean received() {
        return received;
    }

    public static boolean enabled() {
        return enabled;
    }

    public static List<SafariFeaturedPayload.Entry> entries() {
        return entries;
    }

    public static long millisUntilRotation(long nowMillis) {
        // Clamped at 0, so a passed deadline reads 0 rather than a negative number. Before any
        // payload the deadline is 0, so this also returns 0.
        return Math.max(0, rotationEndsAtMillis - nowMillis);
    }

    public static long rotationLengthMillis() {
        return rotationLengthMillis;
    }

    public static long changedAtMillis() {
        return changedAtMillis;
    }
}
