// Stand-in for Minecraft's Font: a fixed-advance font (6 GUI pixels a character, 9 a line), as its default font nearly is.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** The advance of every character, in GUI pixels. */
    static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) { return text.length() * ADVANCE; }

    public int width(Component text) { return width(text.getString()); }

    /** The longest start of the text that is no wider than the width. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / ADVANCE)));
    }
}
