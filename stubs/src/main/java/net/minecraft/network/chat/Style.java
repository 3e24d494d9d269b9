// Stand-in for Minecraft's Style: colour, text decorations and font of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public record Style(TextColor getColor, Boolean bold, Boolean italic, ResourceLocation getFont) {
    public static final Style EMPTY = new Style(null, null, null, null);
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");

    public Style withColor(TextColor color) { return new Style(color, bold, italic, getFont); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withColor(ChatFormatting formatting) { return formatting == null ? this : withColor(TextColor.fromLegacyFormat(formatting)); }

    public Style withBold(Boolean value) { return new Style(getColor, value, italic, getFont); }

    public Style withItalic(Boolean value) { return new Style(getColor, bold, value, getFont); }

    public Style withFont(ResourceLocation font) { return new Style(getColor, bold, italic, font); }

    /** This style over the parent's: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        return new Style(getColor != null ? getColor : parent.getColor, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, getFont != null ? getFont : parent.getFont);
    }

    public boolean isBold() { return Boolean.TRUE.equals(bold); }

    public boolean isItalic() { return Boolean.TRUE.equals(italic); }

    public Style applyFormat(ChatFormatting formatting) {
        if (formatting.isColor()) return withColor(formatting);
        return switch (formatting) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> this;
        };
    }
}
