/*
 * onTimer stores a timer snapshot and marks the local anchor pending. The next remainingTicks call
 * pins that anchor to its own client game time, so the countdown runs from the first read after
 * the packet. onRules replaces the rule set wholesale, and clear resets both halves. isInRestHouse
 * tests a block position against the rest-house columns from the rules.
 */
package dev.telvitor.common.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.network.SafariRulesPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariTimerPayload;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

// Client copy of the active safari session: the countdown timer and the rules the
// server sent. The server stays authoritative; this copy drives local checks and UI.
public final class SafariClientState {

    private static boolean active;
    private static int remainingAtSnapshot;
    private static boolean running;
    private static int grantedTicks;
    private static long anchorGameTime;
    /**
     * Set by each timer payload and cleared by the next remainingTicks call, which records that
     * call's game time as anchorGameTime.
     */
    private static boolean anchorPending;
    @Nullable
    private static ResourceLocation safariDimension;
    /**
     * Stays null until the first rules payload and again after clear, while placeableBlocks falls
     * back to an empty set.
     */
    @Nullable
    private static Set<ResourceLocation> allowedBalls;
    private static boolean protectBlocks;
    private static boolean exemptCreativeAndSpectator;
    private static Set<ResourceLocation> placeableBlocks = Set.of();
    private static int harvestMask;
    private static List<SafariRulesPayload.HouseColumn> restHouses = List.of();

    private SafariClientState() {}

    public static void onTimer(SafariTimerPayload payload) {
        active = payload.active();
        remainingAtSnapshot = payload.remainingTicks();
        running = payload.running();
        grantedTicks = payload.grantedTicks();
        anchorPending = true;
    }

    public static void onRules(SafariRulesPayload payload) {
        safariDimension = payload.dimension();
        // Set.copyOf makes an unmodifiable copy, so later changes to the payload's collection do
        // not reach this state. It throws on a null collection or a null element.
        allowedBalls = Set.copyOf(payload.allowedBalls());
        protectBlocks = payload.protectBlocks();
        exemptCreativeAndSpectator = payload.exemptCreativeAndSpectator();
        placeableBlocks = Set.copyOf(payload.placeableBlocks());
        harvestMask = payload.harvestMask();
        restHouses = payload.restHouses();
    }

    public static void clear() {
        active = false;
        remainingAtSnapshot = 0;
        running = false;
        grantedTicks = 0;
        anchorPending = false;
        safariDimension = null;
        allowedBalls = null;
        protectBlocks = false;
        exemptCreativeAndSpectator = false;
        placeableBlocks = Set.of();
        harvestMask = 0;
        restHouses = List.of();
    }

    public static boolean isInRestHouse(int x, int y, int z) {
        for (SafariRulesPayload.HouseColumn house : restHouses) {
            // A column matches when x and z each lie within HALF_SIZE of its centre, both ends
            // included, and y is in [minY, maxY]. A house at x 100 accepts x from 100 - HALF_SIZE
            // to 100 + HALF_SIZE.
            if (Math.abs(x - house.x()) <= RestHouses.HALF_SIZE
                    && Math.abs(z - house.z()) <= RestHouses.HALF_SIZE
                    && y >= house.minY()
                    && y <= house.maxY()) {
                return true;
            }
        }
        // An empty house list, as after clear, always gives false.
        return false;
    }

    public static int grantedTicks() {
        return grantedTicks;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isActive() {
        return active;
    }

    // Running ticks client-game-time down from the last snapshot; paused shows the snapshot.
    public static int remainingTicks(long clientGameTime) {
        if (anchorPending) {
            anchorGameTime = clientGameTime;
            anchorPending = false;
        }
        if (!running) {
            return remainingAtSnapshot;
        }
        // Take a snapshot of 1200 ticks anchored at game time 5000: at 5300 this returns 900, and
        // from 6200 on it returns 0. If game time falls below the anchor, elapsed is held at 0, so
        // the result never exceeds the snapshot.
        long elapsed = Math.max(0, clientGameTime - anchorGameTime);
        return (int) Math.max(0, remainingAtSnapshot - elapsed);
    }

    @Nullable
    public static ResourceLocation safariDimension() {
        return safariDimension;
    }

    public static boolean protectBlocks() {
        return protectBlocks;
    }

    public static Set<ResourceLocation> placeableBlocks() {
        return placeableBlocks;
    }

    public static int harvestMask() {
        return harvestMask;
    }

    public static boolean exemptCreativeAndSpectator() {
        return exemptCreativeAndSpectator;
    }

    @Nullable
    public static Set<ResourceLocation> allowedBalls() {
        return allowedBalls;
    }
}
