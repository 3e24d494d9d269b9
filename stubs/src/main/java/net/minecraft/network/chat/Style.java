// Stand-in for Minecraft's Style: colour and text decorations of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor getColor, Boolean bold, Boolean italic) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(TextColor color) { return new Style(color, bold, italic); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withColor(ChatFormatting formatting) { return formatting == null ? this : withColor(TextColor.fromLegacyFormat(formatting)); }

    public Style withBold(Boolean value) { return new Style(getColor, value, italic); }

    public Style withItalic(Boolean value) { return new Style(getColor, bold, value); }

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
