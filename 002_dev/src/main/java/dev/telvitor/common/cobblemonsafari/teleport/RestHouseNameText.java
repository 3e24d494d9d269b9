package dev.telvitor.common.cobblemonsafari.teleport;

import com.cobblemon.mod.common.api.dialogue.ActiveDialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueText;

import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.structure.Compass;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

/**
 * Dialogue text naming a rest house, resolved from the dialogue's {@code cave}
 * or {@code direction} data rather than from the player's position. Falls back
 * to the raw data when no house can be resolved.
 */
public final class RestHouseNameText implements DialogueText {

    /**
     * Dialogue data that names this type is mapped to this class only after register() has run.
     */
    public static final String TYPE = "cobblemon_safari:rest_house_name";

    public static void register() {
        DialogueText.Companion.getTypes().put(TYPE, RestHouseNameText.class);
    }

    /** A {@link Compass} name to label by. */
    public String direction = "";

    public String cave = "";

    @Override
    public MutableComponent invoke(ActiveDialogue active) {
        ServerLevel safari = SafariDimensions.level(active.getPlayerEntity().getServer());
        RestHouses.HouseSite site;
        // A non-empty cave takes precedence over direction. Null and empty both count as unset.
        if (cave != null && !cave.isEmpty()) {
            site = RestHouses.caveSite(cave);
        } else {
            Compass compass = compass();
            site = compass == null ? null : RestHouses.siteIn(compass);
        }
        // With no safari level or no resolved site, the raw cave name is shown if set, otherwise
        // direction exactly as given, which may be empty.
        if (safari == null || site == null) {
            return Component.literal(cave != null && !cave.isEmpty() ? cave : direction);
        }

        // copy() produces the MutableComponent this interface returns, built from the label's
        // component.
        return RestHouseTravel.labelOf(safari, site).component().copy();
    }

    private Compass compass() {
        try {
            // Upper-casing in Locale.ROOT lets "north" match NORTH whatever the default locale is.
            // An unknown name yields null, so the raw text is shown instead.
            return Compass.valueOf(direction.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException notACompassOrigin) {
            return null;
        }
    }
}
