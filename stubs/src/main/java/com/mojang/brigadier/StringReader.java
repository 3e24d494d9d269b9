// Stand-in for Brigadier's StringReader: a cursor over a typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    public String getRemaining() { return string.substring(cursor); }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Accepts any character but a space, while Brigadier's reader stops at the first character
        // outside letters, digits, _, -, . and +; readInt therefore takes the whole word here.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') return readUnquotedString();
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = peek();
            skip();
            if (c == '\\' && canRead()) {
                out.append(peek());
                skip();
            } else if (c == '"') {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw CommandSyntaxException.create(this, "Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.create(this, word.isEmpty() ? "Expected integer" : "Invalid integer '" + word + "'");
        }
    }
}
