// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final Supplier<String> contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(Supplier<String> contents) { this.contents = contents; }

    public Supplier<String> getContents() { return contents; }

    @Override public String contentString() { return contents.get(); }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public void visit(BiConsumer<Style, String> output, Style parent) {
        Style own = style.applyTo(parent);
        if (contents instanceof TranslatableContents translatable) translatable.visit(output, own);
        else output.accept(own, contents.get());
        siblings.forEach(sibling -> sibling.visit(output, own));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }

    /**
     * This replaces the whole style, whereas Minecraft merges the given style over the current
     * one.
     */
    public MutableComponent withStyle(Style newStyle) { return setStyle(newStyle); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withColor(int rgb) { return withStyle(s -> s.withColor(rgb)); }

    /**
     * Gives the plain text, unlike Minecraft, whose toString describes contents, style and
     * siblings.
     */
    @Override public String toString() { return getString(); }
}
