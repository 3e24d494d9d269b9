// Stand-in for Minecraft's TranslatableContents: a language key with its arguments.
package net.minecraft.network.chat;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public record TranslatableContents(String getKey, String getFallback, Object[] getArgs) implements Supplier<String> {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    @Override
    public String get() {
        String pattern = Language.getInstance().getOrDefault(getKey, getFallback == null ? getKey : getFallback);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if ("%".equals(m.group(2))) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < getArgs.length ? getArgs[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
