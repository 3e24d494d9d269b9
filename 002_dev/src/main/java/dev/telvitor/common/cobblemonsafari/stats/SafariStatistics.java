/*
 * Defines eleven custom statistic ids and the helpers that change them on a player. register hands
 * each id to the given registrar and then resolves it in the vanilla custom stat type, with a time
 * formatter only for hunting time. add and increment award a delta and pass the change on to the
 * advancement hooks and the session manager, while raise only ever lifts a value and skips the
 * session manager. catchUp uses raise to bring a player's counters up to their world-saved record.
 */
package dev.telvitor.common.cobblemonsafari.stats;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatFormatter;
import net.minecraft.stats.Stats;

/**
 * The vanilla statistics that describe a Safari hunt.
 *
 * <p>Some of these are mirrored from the world-saved {@link PlayerSafariStats}
 * through {@link #catchUp(ServerPlayer)}.</p>
 *
 * <p>{@link #HUNTS} counts every finished hunt, whatever the reason it ended.</p>
 */
public final class SafariStatistics {
    public static final ResourceLocation HUNTS = CobblemonSafari.id("hunts");
    public static final ResourceLocation TIME_HUNTED = CobblemonSafari.id("time_hunted");
    public static final ResourceLocation POKEMON_CAUGHT = CobblemonSafari.id("pokemon_caught");
    public static final ResourceLocation SHINY_CAUGHT = CobblemonSafari.id("shiny_caught");
    public static final ResourceLocation SPECIALS_CAUGHT = CobblemonSafari.id("specials_caught");
    public static final ResourceLocation BEST_HUNT = CobblemonSafari.id("best_hunt");
    public static final ResourceLocation POINTS_EARNED = CobblemonSafari.id("points_earned");
    public static final ResourceLocation POINTS_SPENT = CobblemonSafari.id("points_spent");
    public static final ResourceLocation MISSIONS_COMPLETED = CobblemonSafari.id("missions_completed");
    public static final ResourceLocation REST_HOUSE_TRIPS = CobblemonSafari.id("rest_house_trips");
    public static final ResourceLocation POKEMON_FISHED = CobblemonSafari.id("pokemon_fished");

    /**
     * This order is the order in which register walks the ids and the order all() returns them in.
     */
    private static final List<ResourceLocation> ALL = List.of(
            HUNTS, TIME_HUNTED, POKEMON_CAUGHT, SHINY_CAUGHT, SPECIALS_CAUGHT, BEST_HUNT,
            POINTS_EARNED, POINTS_SPENT, MISSIONS_COMPLETED, REST_HOUSE_TRIPS, POKEMON_FISHED
    );

    private SafariStatistics() {}

    public static void register(BiConsumer<ResourceLocation, ResourceLocation> registrar) {
        for (ResourceLocation id : ALL) {
            registrar.accept(id, id);
        }

        // The first vanilla lookup of a custom stat fixes its formatter, so this pass runs right
        // after the ids are registered. A later Stats.CUSTOM.get without a formatter, as in raise,
        // then returns the stat that already carries the time formatter for TIME_HUNTED.
        for (ResourceLocation id : ALL) {
            Stats.CUSTOM.get(id, id.equals(TIME_HUNTED) ? StatFormatter.TIME : StatFormatter.DEFAULT);
        }
    }

    public static List<ResourceLocation> all() {
        return ALL;
    }

    public static void add(ServerPlayer player, ResourceLocation stat, int amount) {
        // Zero or negative amounts are dropped before anything is awarded or reported, so callers
        // can pass raw deltas such as ticks used.
        if (amount <= 0) return;

        player.awardStat(stat, amount);
        SafariAdvancements.onStatChanged(player, stat);
        SafariSessionManager.recordStat(player, stat, amount);
    }

    /**
     * Unlike add, there is no guard here; it always adds exactly one.
     */
    public static void increment(ServerPlayer player, ResourceLocation stat) {
        player.awardStat(stat, 1);
        SafariAdvancements.onStatChanged(player, stat);
        SafariSessionManager.recordStat(player, stat, 1);
    }

    /**
     * Raises a statistic to at least {@code value} - for statistics that track a
     * maximum, like the best hunt.
     */
    public static void raise(ServerPlayer player, ResourceLocation stat, int value) {
        ServerStatsCounter counter = player.getStats();
        Stat<ResourceLocation> entry = Stats.CUSTOM.get(stat);

        // The comparison is strict. With a stored 5, a value of 3 or 5 changes nothing, while a
        // value of 8 sets it to 8 and rechecks advancements. setValue replaces the value rather
        // than adding to it, so nothing is passed to the session manager.
        if (value > counter.getValue(entry)) {
            counter.setValue(player, entry, value);
            SafariAdvancements.onStatChanged(player, stat);
        }
    }

    /**
     * Raises a player's statistics to at least the values in their world-saved
     * {@link PlayerSafariStats}, re-checking the advancements tied to them.
     */
    public static void catchUp(ServerPlayer player) {
        MinecraftServer server = player.getServer();

        // Without a server there is no world storage to read from.
        if (server == null) return;

        PlayerSafariStats stats = SafariStatsStore.get(server).find(player.getUUID());

        // A player with no saved record has nothing to catch up to.
        if (stats == null) return;

        raise(player, HUNTS, stats.sessions());
        // The saved tick total is a long. Values above Integer.MAX_VALUE, such as 3,000,000,000,
        // are clamped to that maximum instead of wrapping to a negative number.
        raise(player, TIME_HUNTED, (int) Math.min(Integer.MAX_VALUE, stats.ticksHunted()));
        raise(player, POKEMON_CAUGHT, stats.totalCatches());
        raise(player, SHINY_CAUGHT, stats.shinyCatches());
        raise(player, BEST_HUNT, stats.bestSessionCatches());
    }
}
