// Stand-in for Brigadier's StringArgumentType: a word or a quotable phrase.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    /**
     * Unlike Brigadier, this stub has no GREEDY_PHRASE type and no greedyString().
     */
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }

    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return switch (type) {
            case SINGLE_WORD -> reader.readUnquotedString();
            case QUOTABLE_PHRASE -> reader.readString();
        };
    }
}
