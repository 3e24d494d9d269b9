// Stand-in for Minecraft's SharedSuggestionProvider: suggests the candidates that start with what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/**
 * Suggests candidates starting with the input; Minecraft also matches text after an underscore.
 */
public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        candidates.filter(c -> c.toLowerCase(java.util.Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        return suggest(java.util.stream.StreamSupport.stream(candidates.spliterator(), false), builder);
    }
}
