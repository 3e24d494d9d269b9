// Stand-in for Minecraft's TranslatableContents: a language key with its arguments.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public record TranslatableContents(String getKey, String getFallback, Object[] getArgs) implements Supplier<String> {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    @Override
    public String get() {
        StringBuilder out = new StringBuilder();
        visit((style, piece) -> out.append(piece), Style.EMPTY);
        return out.toString();
    }

    /** The translated text in pieces: the pattern's own text in the style, each argument that is a component in its own style over it. */
    public void visit(BiConsumer<Style, String> output, Style style) {
        String pattern = Language.getInstance().getOrDefault(getKey, getFallback == null ? getKey : getFallback);
        Matcher m = FORMAT.matcher(pattern);
        int next = 0;
        int end = 0;
        while (m.find()) {
            output.accept(style, pattern.substring(end, m.start()));
            end = m.end();
            if ("%".equals(m.group(2))) {
                output.accept(style, "%");
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = index < getArgs.length ? getArgs[index] : "";
            if (arg instanceof Component c) c.visit(output, style);
            else output.accept(style, String.valueOf(arg));
        }
        output.accept(style, pattern.substring(end));
    }
}
