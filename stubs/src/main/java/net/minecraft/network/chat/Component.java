// Stand-in for Minecraft's Component: chat text, rendered to plain text in the game's language.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

public interface Component {
    /** The text of this component alone, without siblings. */
    String contentString();

    Style getStyle();

    List<Component> getSiblings();

    /** Hands each piece of the text, in order, to the output with its style (its own over the parent's). */
    void visit(BiConsumer<Style, String> output, Style parent);

    default String getString() {
        StringBuilder out = new StringBuilder(contentString());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this::contentString);
        copy.setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent literal(String text) { return new MutableComponent(() -> text); }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args));
    }
}
