/*
 * Keeps the bounty list and per-bounty progress from the latest server payload for client code to
 * read. onBounties replaces all three fields at once, and clear empties them.
 */
package dev.telvitor.common.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.bounty.Bounty;
import dev.telvitor.common.cobblemonsafari.network.SafariBountiesPayload;

import java.util.List;

public final class BountyClientState {

    private static boolean enabled;
    private static List<Bounty> bounties = List.of();
    private static List<Integer> progress = List.of();

    private BountyClientState() {}

    public static void onBounties(SafariBountiesPayload payload) {
        enabled = payload.enabled();
        bounties = payload.bounties();
        progress = payload.progress();
    }

    public static void clear() {
        enabled = false;
        bounties = List.of();
        progress = List.of();
    }

    public static boolean hasBounties() {
        return enabled && !bounties.isEmpty();
    }

    public static List<Bounty> bounties() {
        return bounties;
    }

    public static int progress(int index) {
        // Indexes past the progress list read as 0. Otherwise progress is capped at the bounty's
        // count, so 7 against a count of 5 reports 5. bounties must be at least as long as
        // progress for that index, or bounties.get throws.
        return index < progress.size() ? Math.min(progress.get(index), bounties.get(index).count()) : 0;
    }
}
