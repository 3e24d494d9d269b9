package dev.telvitor.common.cobblemonsafari.access;

import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Gate for entering the Safari. Evaluates every registered
 * {@link EntryRequirement} and, when they all pass, starts a timed session via
 * {@link SafariSessionManager}; on success the requirements are consumed.
 *
 * With no requirements registered, entry always succeeds.
 */
public final class SafariAccess {

    /**
     * Copy-on-write, so a requirement can be added while an entry request iterates; the loop sees
     * a snapshot.
     */
    private static final List<EntryRequirement> REQUIREMENTS = new CopyOnWriteArrayList<>();

    private SafariAccess() {
    }

    public static void addRequirement(EntryRequirement requirement) {
        REQUIREMENTS.add(requirement);
    }

    /**
     * Attempt to start a session for {@code player}.
     *
     * @param bypassRequirements when true, skip all requirement checks (and their
     *                           consume effects).
     */
    public static EntryResult requestEntry(ServerPlayer player, int durationTicks, String source,
                                           boolean bypassRequirements) {
        // Stops at the first failing requirement in registration order; only its message reaches
        // the player.
        if (!bypassRequirements) {
            for (EntryRequirement requirement : REQUIREMENTS) {
                Component denial = requirement.check(player);
                if (denial != null) {
                    return EntryResult.denied(denial);
                }
            }
        }
        EntryResult result = SafariSessionManager.start(player, durationTicks, source);
        // Consume runs only once the session actually started, so a failed start takes nothing
        // from the player.
        if (result.success() && !bypassRequirements) {
            for (EntryRequirement requirement : REQUIREMENTS) {
                requirement.consume(player);
            }
        }
        return result;
    }
}
