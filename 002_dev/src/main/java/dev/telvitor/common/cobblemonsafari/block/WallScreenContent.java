package dev.telvitor.common.cobblemonsafari.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** What a wall screen shows. */
public enum WallScreenContent implements StringRepresentable {
    /**
     * Order matters: byOrdinal maps by position, so reordering or inserting constants changes what
     * a stored ordinal means.
     */
    FEATURED,
    STATS,
    BOUNTIES,
    DEX;

    /** The content with the given ordinal, or null when it is out of range. */
    public static WallScreenContent byOrdinal(int ordinal) {
        WallScreenContent[] values = values();
        // Out-of-range ordinals return null instead of throwing, so callers must handle null.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the result independent of the server locale. BOUNTIES becomes
        // "bounties" and the key becomes "wall_screen.content.bounties".
        return name().toLowerCase(Locale.ROOT);
    }

    /** The translation key for this content's name. */
    public String translationKey() {
        return "wall_screen.content." + getSerializedName();
    }
}
