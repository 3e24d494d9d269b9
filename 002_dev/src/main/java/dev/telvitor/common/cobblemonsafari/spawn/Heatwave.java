package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * The {@code heatwave} event, the dry counterpart of {@link Downpour}. While one is active, spawns
 * of a favoured type inside one of the configured habitat biomes get their weight multiplied. The
 * roll, duration and announcements are handled by {@link WeatherEvent}.
 */
public final class Heatwave {

    /**
     * Both tests require daytime; the second also requires that it is not raining.
     */
    private static final WeatherEvent EVENT =
            new WeatherEvent("Heatwave", SafariClock::isDaytime, level -> SafariClock.isDaytime(level) && !level.isRaining());

    /**
     * These are volatile and only ever replaced with whole immutable sets, so spawn-side readers
     * never see a partly filled set.
     */
    private static volatile Set<String> types = Set.of();
    private static volatile Set<ResourceLocation> habitats = Set.of();

    private Heatwave() {}

    static void reset() {
        EVENT.reset();
        types = Set.of();
        habitats = Set.of();
    }

    /** Whether a heatwave is in progress. */
    public static boolean isActive() {
        return EVENT.isActive();
    }

    /** The favoured type names, lower-cased. */
    static Set<String> types() {
        return types;
    }

    /** Whether {@code biome} is one of the configured habitats. */
    static boolean bakes(Holder<Biome> biome) {
        // Read the field once into a local so the lambda tests against a single snapshot.
        Set<ResourceLocation> hot = habitats;
        // A biome holder with no registry key never counts as a habitat.
        return biome.unwrapKey().map(key -> hot.contains(key.location())).orElse(false);
    }

    /** Refresh the configured types and habitats, then advance the event. */
    static void tick(@Nullable ServerLevel safari) {
        SafariConfig.Heatwave config = SafariConfigManager.get().events.heatwave;
        Set<String> wantedTypes = new HashSet<>();
        for (String type : config.types) {
            wantedTypes.add(type.toLowerCase(Locale.ROOT));
        }
        // Rebuilt on every tick from the current config and lower-cased to match the form type
        // names.
        types = Set.copyOf(wantedTypes);
        Set<ResourceLocation> wantedHabitats = new HashSet<>();
        for (String id : config.habitats) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            // Ids that fail to parse are dropped without notice.
            if (location != null) wantedHabitats.add(location);
        }
        habitats = Set.copyOf(wantedHabitats);
        // The event is gated on the raw config lists. A habitat list whose ids all fail to parse
        // still passes here, and bakes() then matches nothing.
        EVENT.tick(
                safari,
                config.enabled && !config.types.isEmpty() && !config.habitats.isEmpty(),
                config.chance,
                config.minDurationMinutes,
                config.maxDurationMinutes,
                () -> startMessage(config),
                Heatwave::endMessage);
    }

    public static Component startMessage(SafariConfig.Heatwave config) {
        // The announcement lists the types as written in the config, not lower-cased.
        return Component.translatable(key("events.heatwave.announce"), SafariHappenings.typeNames(config.types))
                .withStyle(ChatFormatting.GOLD);
    }

    private static Component endMessage() {
        return Component.translatable(key("events.heatwave.end")).withStyle(ChatFormatting.GRAY);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
