package dev.telvitor.common.cobblemonsafari.bounty;

/** The shapes a safari mission can take. */
public enum BountyKind {
    /**
     * Kinds are saved by name. Renaming a constant breaks saved data unless fromSavedName maps the
     * old name, as it does for FEATURED.
     */
    TYPE,
    SPECIES,
    SPECIAL,
    HABITAT,
    ANY,
    /** Several different species. */
    DIFFERENT,
    OUT_OF_BATTLE,
    NIGHT,
    /** Fully evolved species. */
    EVOLVED,
    LEVEL,
    HIDDEN_ABILITY,
    SHINY,
    FISHING;

    /**
     * Look up a kind by its saved name.
     *
     * <p>The older name {@code "FEATURED"} maps to {@link #SPECIAL}. Returns
     * {@code null} for any unrecognised name.
     */
    public static BountyKind fromSavedName(String name) {
        // This is checked before valueOf, which would reject FEATURED. name must not be null:
        // valueOf then throws NullPointerException, which is not caught.
        if ("FEATURED".equals(name)) return SPECIAL;
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
