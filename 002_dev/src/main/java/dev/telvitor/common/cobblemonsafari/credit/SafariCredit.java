package dev.telvitor.common.cobblemonsafari.credit;

import dev.telvitor.common.cobblemonsafari.access.EntryResult;
import dev.telvitor.common.cobblemonsafari.access.SafariAccess;
import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.session.SafariSession;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionListener;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.session.SessionEndReason;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Banked safari time. Entering with credit spends it; unused time of a credit session is
 * refunded on a clean end (see {@link #refunds}) or restored on a map reset.
 */
public final class SafariCredit {

    /**
     * Sessions tagged with this source are the only ones onEnd refunds or restores; entry through
     * any other source keeps nothing.
     */
    public static final String SOURCE = "cobblemon_safari:credit";

    private SafariCredit() {}

    public static void register() {
        SafariSessionManager.addListener(new SafariSessionListener() {
            @Override
            public void onEnd(ServerPlayer player, SafariSession session, SessionEndReason reason) {
                // A map reset gives the remaining time back without the bank cap.
                if (reason == SessionEndReason.MAP_RESET) {
                    // Only credit sessions are restored, and only when time is left. An expired
                    // session gets nothing back.
                    if (SOURCE.equals(session.source()) && session.remainingTicks() > 0) {
                        int back = restore(player, session.remainingTicks());
                        player.sendSystemMessage(Component.translatable(key("message.credit_refunded"),
                                Ticks.format(back), Ticks.format(balance(player))));
                    }
                    // A map reset never falls through to the capped refund below, so the time is
                    // not given back twice.
                    return;
                }
                if (!refunds(reason) || !SOURCE.equals(session.source())) return;
                if (!SafariConfigManager.get().tickets.refundUnusedTimeOnLeave || session.remainingTicks() <= 0) return;

                // A refund can be partial or zero when the bank is near or at the cap. The message
                // only goes out when something landed.
                int refunded = add(player, session.remainingTicks());
                if (refunded > 0) {
                    player.sendSystemMessage(Component.translatable(key("message.credit_refunded"),
                            Ticks.format(refunded), Ticks.format(balance(player))));
                    if (reason == SessionEndReason.VOLUNTARY) SafariAdvancements.fire(player, "refund");
                }
            }
        });
    }

    /**
     * Clean exits only; any other end reason forfeits the remaining time.
     */
    private static boolean refunds(SessionEndReason reason) {
        return reason == SessionEndReason.VOLUNTARY
                || reason == SessionEndReason.DEATH
                || reason == SessionEndReason.LEFT;
    }

    /**
     * Puts a session's remaining time back into the balance, ignoring the bank cap.
     * Returns what actually landed.
     */
    private static int restore(ServerPlayer player, int deltaTicks) {
        SafariCreditStore store = SafariCreditStore.get(player.getServer());
        int before = store.get(player.getUUID());
        // The sum is taken in long and clamped so a huge balance can't wrap negative. A negative
        // delta counts as zero.
        int after = (int) Math.min(Integer.MAX_VALUE, (long) before + Math.max(0, deltaTicks));
        store.set(player.getUUID(), after);
        return after - before;
    }

    public static int balance(ServerPlayer player) {
        return SafariCreditStore.get(player.getServer()).get(player.getUUID());
    }

    /**
     * Adds to the balance, clamped to {@code tickets.maxBankedSeconds}.
     *
     * @return how much was actually added
     */
    public static int add(ServerPlayer player, int deltaTicks) {
        SafariCreditStore store = SafariCreditStore.get(player.getServer());
        int before = store.get(player.getUUID());
        int cap = Ticks.fromSeconds(SafariConfigManager.get().tickets.maxBankedSeconds);
        // Example: cap 72000 ticks, before 70000, delta 5000 gives after 72000, so 2000 is added.
        // If the cap was lowered below the balance, after falls under before and nothing is
        // written, so the balance is never cut.
        int after = (int) Math.min(cap, (long) before + Math.max(0, deltaTicks));

        if (after > before) {
            store.set(player.getUUID(), after);
            // This fires on every add that reaches the cap, not just the first.
            if (after >= cap) SafariAdvancements.fire(player, "bank_full");
        }
        return Math.max(0, after - before);
    }

    /**
     * Enters using banked credit, spending up to the maximum session duration. Without
     * credit entry is denied unless the player is clock exempt.
     */
    public static EntryResult enter(ServerPlayer player, boolean bypassRequirements) {
        int banked = balance(player);
        if (banked <= 0) {
            // Clock-exempt players may enter without spending any credit.
            if (SafariSessionManager.isClockExempt(player)) {
                // A zero-length credit session; nothing is deducted afterwards.
                return SafariAccess.requestEntry(player, 0, SOURCE, bypassRequirements);
            }
            return EntryResult.denied(Component.translatable(key("message.no_credit")));
        }

        // At most one session's worth is spent. Example: banked 30000, max 24000 gives a
        // 24000-tick session with 6000 left banked.
        int duration = Math.min(banked, SafariConfigManager.maxDurationTicks());
        EntryResult result = SafariAccess.requestEntry(player, duration, SOURCE, bypassRequirements);
        if (result.success()) {
            // This is deducted only after entry succeeded, so a denied entry costs no credit.
            SafariCreditStore.get(player.getServer()).set(player.getUUID(), banked - duration);
        }
        return result;
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
