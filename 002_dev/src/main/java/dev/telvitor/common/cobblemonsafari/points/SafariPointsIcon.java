package dev.telvitor.common.cobblemonsafari.points;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** The points icon and how to append a point amount wearing it. */
public final class SafariPointsIcon {

    /** The custom glyph font. */
    public static final ResourceLocation FONT = CobblemonSafari.id("icons");

    /** The icon glyph inside the font. */
    public static final String GLYPH = "\ue000";

    private SafariPointsIcon() {
    }

    /** The icon rendered in the icon font, in white. */
    public static MutableComponent icon() {
        // The font is set on the style so the glyph is drawn from the icon font. White stops it
        // from taking the colour of the message it is appended to.
        return Component.literal(GLYPH).withStyle(style -> style.withFont(FONT).withColor(ChatFormatting.WHITE));
    }

    /** The amount followed by a space and the icon. */
    public static MutableComponent amount(int points) {
        // For example, amount(25) gives "25 " followed by the icon.
        return Component.literal(points + " ").append(icon());
    }
}
