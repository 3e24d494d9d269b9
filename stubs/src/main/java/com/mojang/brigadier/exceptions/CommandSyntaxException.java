// Stand-in for Brigadier's CommandSyntaxException: a parse or command failure with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException create(StringReader reader, String message) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    public String getRawMessage() { return super.getMessage(); }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }

    /** The message, then where the error is: the position and up to ten characters of the input before it. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return getRawMessage();
        int at = Math.min(cursor, input.length());
        return getRawMessage() + " at position " + cursor + ": " + (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
