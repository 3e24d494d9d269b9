package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * Downpour: a timed rain event in the Safari, tied to the configured
 * Pokémon types.
 */
public final class Downpour {

    private static final WeatherEvent EVENT = new WeatherEvent(
            "Downpour",
            Level::isRaining);

    /**
     * The {@link SafariConfig.Downpour}{@code #types} normalized to lowercase,
     * rebuilt at each tick so that config changes take effect without a
     * restart.
     */
    private static volatile Set<String> types = Set.of();

    private Downpour() {
    }

    static void reset() {
        EVENT.reset();
        types = Set.of();
    }

    /** Whether the Downpour is active. */
    public static boolean isActive() {
        return EVENT.isActive();
    }

    /** Whether rain falls at {@code pos} while the Downpour is active. */
    public static boolean fallsAt(Level level, BlockPos pos) {
        // isRainingAt also needs open sky and a rain biome at pos. Snowy spots do not count.
        return isActive() && level.isRainingAt(pos);
    }

    /** Whether the Downpour falls on a spot, resolved against an already-fetched biome. */
    static boolean fallsOnSpot(boolean canSeeSky, Biome biome, BlockPos pos) {
        // Unlike fallsAt, this does not check the level's rain state or heightmap. The caller
        // supplies sky visibility.
        if (!isActive() || !canSeeSky) return false;
        return biome.getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    /** The normalized {@link SafariConfig.Downpour#types}. */
    static Set<String> types() {
        return types;
    }

    // ---- per-tick management ----

    static void tick(@Nullable ServerLevel safari) {
        SafariConfig.Downpour config = SafariConfigManager.get().events.downpour;

        // Re-normalized every tick so config changes apply.
        Set<String> wanted = new HashSet<>();
        // Locale.ROOT makes the lowercasing independent of the server's locale, so "Water" and
        // "WATER" match.
        for (String type : config.types) {
            wanted.add(type.toLowerCase(Locale.ROOT));
        }
        // The set is swapped in whole and immutable, so readers never see one half built.
        types = Set.copyOf(wanted);
        // Without configured types the event is treated as disabled.
        EVENT.tick(safari, config.enabled && !config.types.isEmpty(), config.chance,
                config.minDurationMinutes, config.maxDurationMinutes,
                () -> startMessage(config), Downpour::endMessage);
    }

    // ---- messages ----

    /** Start message naming the configured types. */
    public static Component startMessage(SafariConfig.Downpour config) {
        return Component.translatable(
                        key("events.downpour.announce"),
                        SafariHappenings.typeNames(config.types))
                .withStyle(ChatFormatting.BLUE);
    }

    private static Component endMessage() {
        return Component.translatable(key("events.downpour.end")).withStyle(ChatFormatting.GRAY);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
