package dev.telvitor.common.cobblemonsafari.session;

import java.util.Locale;

/** Why a Safari session ends. Each reason owns its player-facing wording. */
public enum SessionEndReason {

    EXPIRED(true),
    VOLUNTARY(true),
    ADMIN(true),
    /**
     * DEATH and LEFT do not move the player; end also skips the teleport for anyone outside the
     * Safari.
     */
    DEATH(false),
    LEFT(false),
    MAP_RESET(true);

    /** Whether ending for this reason sends the player out of the Safari. */
    public final boolean teleportsOut;

    SessionEndReason(boolean teleportsOut) {
        this.teleportsOut = teleportsOut;
    }

    /** Translation key for the player-facing "why" line. */
    public String translationKey() {
        // For example, MAP_RESET yields "cobblemon_safari.session.end.map_reset".
        return "cobblemon_safari.session.end." + name().toLowerCase(Locale.ROOT);
    }
}
