// Stand-in for Minecraft's Advancement: an optional display and named criteria.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;

public record Advancement(Optional<DisplayInfo> display, Map<String, Criterion<?>> criteria) {
    /** The advancement's title, or its id when it has no display. */
    public static Component name(AdvancementHolder holder) {
        return holder.value().display().map(DisplayInfo::getTitle).orElseGet(() -> Component.literal(holder.id().toString()));
    }
}
