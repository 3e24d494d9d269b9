/*
 * Builds the chat recap a player sees when a safari session ends, using the session's counters,
 * the player's stored stats and the server's advancement progress. build starts with a gold header
 * showing the formatted ticks used. It then appends one newline-separated, coloured line for each
 * fact that applies. listed joins names with a cap and an overflow count. advancementsSince and
 * completedAt find safari advancements finished after the session began. The points, missions,
 * species, record and advancement lines all need the server, so they are skipped when the player
 * has none.
 */
package dev.telvitor.common.cobblemonsafari.session;

import dev.telvitor.common.cobblemonsafari.dex.SafariDex;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;
import dev.telvitor.common.cobblemonsafari.stats.PlayerSafariStats;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatsStore;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SafariRecap {
    /**
     * Caps how many caught names are spelled out; any further names collapse into one translated
     * "more" count.
     */
    private static final int MAX_LISTED_CATCHES = 8;
    private static final int MAX_LISTED_ADVANCEMENTS = 4;
    /**
     * Only advancements in the cobblemon_safari namespace whose path starts with this prefix are
     * considered for the recap.
     */
    private static final String ADVANCEMENT_FOLDER = "safari/";

    private SafariRecap() {
    }

    public static Component build(ServerPlayer player, SafariSession session, int returnedBalls) {
        List<CatchRecord> catches = session.catches();
        MutableComponent message = Component.translatable(
                key("recap.header"), Ticks.format(session.ticksUsed())
        ).withStyle(ChatFormatting.GOLD);

        if (catches.isEmpty()) {
            message.append("\n").append(Component.translatable(key("recap.none"))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            message.append("\n").append(Component.translatable(
                    key("recap.caught"), catches.size(), listed(catches.stream()
                            .map(CatchRecord::displayName)
                            .toList(), MAX_LISTED_CATCHES, "recap.more")
            ).withStyle(ChatFormatting.WHITE));
        }

        // The returned-ball line depends on the loan, not on returnedBalls, so a loan with nothing
        // returned still shows a line with 0.
        if (session.ballsLoaned() > 0) {
            message.append("\n").append(Component.translatable(
                    key("recap.balls_returned"), returnedBalls
            ).withStyle(ChatFormatting.GRAY));
        }

        MinecraftServer server = player.getServer();
        // Everything below needs server data, so without a server the recap ends after the catch
        // and ball lines.
        if (server == null) {
            return message;
        }

        if (session.pointsEarned() > 0) {
            message.append("\n").append(Component.translatable(
                    key("recap.points"), SafariPointsIcon.amount(session.pointsEarned())
            ).withStyle(ChatFormatting.YELLOW));
        }
        if (session.missionsCompleted() > 0) {
            message.append("\n").append(Component.translatable(
                    key("recap.missions"), session.missionsCompleted()
            ).withStyle(ChatFormatting.GREEN));
        }
        if (session.newSpecies() > 0) {
            int dexTotal = SafariDex.total();
            // A dex total of zero switches to the plain variant, so no "caught of total" figure is
            // shown against zero.
            Component line = dexTotal > 0
                    ? Component.translatable(key("recap.new_species"),
                            session.newSpecies(), SafariDex.caughtCount(server, player), dexTotal)
                    : Component.translatable(key("recap.new_species_plain"), session.newSpecies());
            // line is typed as Component, so it is copied into a MutableComponent before styling.
            message.append("\n").append(line.copy().withStyle(ChatFormatting.AQUA));
        }

        PlayerSafariStats stats = SafariStatsStore.get(server).find(player.getUUID());
        // A record needs an earlier positive best that is strictly beaten. With a stored best of
        // 5, catching 7 shows "7 vs 5", while catching 5 shows nothing. A first session whose
        // stored best is 0 never shows this line.
        if (stats != null && stats.bestSessionCatches() > 0
                && catches.size() > stats.bestSessionCatches()) {
            message.append("\n").append(Component.translatable(
                    key("recap.record"), catches.size(), stats.bestSessionCatches()
            ).withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        List<Component> unlocked = advancementsSince(server, player, session.startedAtMillis());
        if (!unlocked.isEmpty()) {
            message.append("\n").append(Component.translatable(
                    key("recap.advancements"),
                    listed(unlocked, MAX_LISTED_ADVANCEMENTS, "recap.more_advancements")
            ).withStyle(ChatFormatting.GOLD));
        }
        return message;
    }

    /**
     * Joins up to max names with ", " and adds the count of the rest. For example, 10 names with
     * max 8 show eight names, then " " and moreKey with 2. An empty list yields an empty
     * component.
     */
    private static MutableComponent listed(List<Component> names, int max, String moreKey) {
        MutableComponent result = Component.empty();
        int shown = Math.min(max, names.size());
        for (int i = 0; i < shown; i++) {
            if (i > 0) {
                result.append(", ");
            }
            result.append(names.get(i));
        }
        if (names.size() > shown) {
            result.append(" ").append(Component.translatable(key(moreKey), names.size() - shown));
        }
        return result;
    }

    private static List<Component> advancementsSince(MinecraftServer server, ServerPlayer player,
                                                     long sinceMillis) {
        List<Component> names = new ArrayList<>();
        // A start time of zero or less gives no reference point, so no advancements are listed. A
        // session loaded without started_at reads as 0 and lands here.
        if (sinceMillis <= 0L) {
            return names;
        }
        Instant since = Instant.ofEpochMilli(sinceMillis);
        for (AdvancementHolder holder : server.getAdvancements().getAllAdvancements()) {
            if (holder.id().getNamespace().equals("cobblemon_safari")
                    && holder.id().getPath().startsWith(ADVANCEMENT_FOLDER)
                    && !holder.value().display().isEmpty()) {
                AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
                // Partly completed advancements are ignored; only fully done ones are listed.
                if (!progress.isDone()) {
                    continue;
                }
                Instant completed = completedAt(progress);
                // The completion must be strictly after the start, and an advancement with no
                // timestamped criterion is left out.
                if (completed != null && completed.isAfter(since)) {
                    names.add(Advancement.name(holder));
                }
            }
        }
        return names;
    }

    /**
     * An advancement counts as finished at the latest obtained time among its completed criteria.
     * If no criterion carries a time, the result is null.
     */
    private static Instant completedAt(AdvancementProgress progress) {
        Instant latest = null;
        for (String criterion : progress.getCompletedCriteria()) {
            CriterionProgress done = progress.getCriterion(criterion);
            Instant obtained = done == null ? null : done.getObtained();
            if (obtained != null && (latest == null || obtained.isAfter(latest))) {
                latest = obtained;
            }
        }
        return latest;
    }

    /**
     * Prefixes every recap translation key with the mod namespace.
     */
    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
