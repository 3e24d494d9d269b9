/*
 * Registers the /safari command tree and runs each subcommand against the safari credit, session,
 * points, stats, dex, reset and featured-rotation services. The bare command and the dex
 * subcommands need no permission. Every other branch is gated by a permission check at level
 * OP_LEVEL. Each executor reads its Brigadier arguments, loops over the resolved targets where
 * there are any, and reports a per-target outcome with sendSuccess or sendFailure using
 * translation keys built by key(). The int each executor returns is a count of what happened, such
 * as targets changed, catches or rows shown, and Brigadier passes it on as the command result.
 */
package dev.telvitor.common.cobblemonsafari.command;

import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.telvitor.common.cobblemonsafari.access.EntryResult;
import dev.telvitor.common.cobblemonsafari.access.SafariAccess;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.credit.SafariCredit;
import dev.telvitor.common.cobblemonsafari.dex.SafariDex;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.park.SafariBorder;
import dev.telvitor.common.cobblemonsafari.points.SafariPoints;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;
import dev.telvitor.common.cobblemonsafari.reset.LiveReset;
import dev.telvitor.common.cobblemonsafari.reset.ResetMode;
import dev.telvitor.common.cobblemonsafari.reset.SafariMapReset;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.session.SessionEndReason;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedBoard;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.stats.PlayerSafariStats;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatsStore;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;

/**
 * Holds only static members and no mutable state, so every invocation works from the services it
 * calls.
 */
public final class SafariCommands {
    /**
     * Permission level passed to hasPermission on every gated branch; a source below this level
     * sees neither the branch nor its suggestions.
     */
    private static final int OP_LEVEL = 2;
    /**
     * Source tag handed to SafariAccess.requestEntry when an operator grants a fixed-duration
     * entry, so that entry path can tell command grants from other callers.
     */
    private static final String COMMAND_SOURCE = "cobblemon_safari:command";
    private static final String ARG_TARGETS = "targets";
    private static final String ARG_SECONDS = "seconds";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_TARGET = "player";
    private static final String ARG_HABITAT = "habitat";

    /**
     * Upper bound passed to the stats store's top(), so the leaderboard prints at most this many
     * ranked rows.
     */
    private static final int TOP_SIZE = 10;

    /**
     * Private so the class cannot be instantiated; register is the entry point.
     */
    private SafariCommands() {
    }

    /**
     * The bare "enter" form uses the executing player, and getPlayerOrException throws a syntax
     * error when run from a console. "enter <targets>" spends banked credit through
     * enterWithCredit. "enter <targets> <seconds>" grants an explicit duration through enter and
     * does not read credit. The dex habitat argument suggests the path part of each habitat biome
     * key, which is the same form showDexHabitat matches against.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("safari")
                .executes(SafariCommands::status)
                .then(Commands.literal("info")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .then(Commands.argument(ARG_TARGET, EntityArgument.player())
                                .executes(context -> info(context, EntityArgument.getPlayer(context, ARG_TARGET)))))
                .then(Commands.literal("enter")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .executes(context -> enterWithCredit(context, List.of(context.getSource().getPlayerOrException())))
                        .then(Commands.argument(ARG_TARGETS, EntityArgument.players())
                                .executes(context -> enterWithCredit(context, EntityArgument.getPlayers(context, ARG_TARGETS)))
                                .then(Commands.argument(ARG_SECONDS, IntegerArgumentType.integer(1))
                                        .executes(context -> enter(
                                                context,
                                                EntityArgument.getPlayers(context, ARG_TARGETS),
                                                Ticks.fromSeconds(IntegerArgumentType.getInteger(context, ARG_SECONDS)))))))
                .then(Commands.literal("exit")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .then(Commands.argument(ARG_TARGETS, EntityArgument.players())
                                .executes(context -> exit(context, EntityArgument.getPlayers(context, ARG_TARGETS)))))
                .then(Commands.literal("time")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .then(timeChange("add", TimeOperation.ADD))
                        .then(timeChange("remove", TimeOperation.REMOVE))
                        .then(timeChange("set", TimeOperation.SET)))
                .then(Commands.literal("credit")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .then(Commands.literal("add")
                                .then(Commands.argument(ARG_TARGETS, EntityArgument.players())
                                        .then(Commands.argument(ARG_SECONDS, IntegerArgumentType.integer(1))
                                                .executes(SafariCommands::addCredit)))))
                .then(Commands.literal("points")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .then(Commands.literal("add")
                                .then(Commands.argument(ARG_TARGETS, EntityArgument.players())
                                        .then(Commands.argument(ARG_AMOUNT, IntegerArgumentType.integer(1))
                                                .executes(SafariCommands::addPoints)))))
                .then(Commands.literal("shop")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .executes(context -> SafariPlayerActions.openShop(context.getSource().getPlayerOrException()) ? 1 : 0))
                .then(Commands.literal("stats")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .then(Commands.argument(ARG_TARGET, EntityArgument.player())
                                .executes(context -> showStats(context, EntityArgument.getPlayer(context, ARG_TARGET)))))
                .then(Commands.literal("dex")
                        .executes(SafariCommands::showDex)
                        .then(Commands.argument(ARG_HABITAT, StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        SafariDex.habitats().keySet().stream().map(biome -> biome.location().getPath()), builder))
                                .executes(context -> showDexHabitat(context, StringArgumentType.getString(context, ARG_HABITAT)))))
                .then(Commands.literal("top")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .executes(SafariCommands::showTop))
                .then(Commands.literal("today")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .executes(SafariCommands::showToday))
                .then(Commands.literal("reload")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .executes(SafariCommands::reload))
                .then(Commands.literal("reset")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .executes(SafariCommands::scheduleReset)
                        .then(Commands.literal("force")
                                .executes(SafariCommands::forceReset)))
                .then(Commands.literal("rotate")
                        .requires(source -> source.hasPermission(OP_LEVEL))
                        .executes(SafariCommands::rotate)));
    }

    /**
     * Selects how changeTime applies the seconds argument to a running session.
     */
    private enum TimeOperation {
        ADD,
        REMOVE,
        SET
    }

    /**
     * Builds one "time add/remove/set" branch. Its requires check repeats the one on the parent
     * "time" literal, so both checks apply.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> timeChange(String name, TimeOperation operation) {
        // Only SET accepts zero: "time set @p 0" parses, while "time add @p 0" is rejected by the
        // integer argument before changeTime ever runs.
        int min = operation == TimeOperation.SET ? 0 : 1;
        return Commands.literal(name)
                .requires(source -> source.hasPermission(OP_LEVEL))
                .then(Commands.argument(ARG_TARGETS, EntityArgument.players())
                        .then(Commands.argument(ARG_SECONDS, IntegerArgumentType.integer(min))
                                .executes(context -> changeTime(context, operation))));
    }

    /**
     * Backs the bare /safari command, so the executor must be a player. It passes true to
     * statusLines, where info passes false when an operator looks at another player.
     */
    private static int status(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        for (Component line : SafariPlayerActions.statusLines(player, true)) {
            // The false flag keeps these personal lines from being echoed to other operators or
            // the server log.
            context.getSource().sendSuccess(() -> line, false);
        }
        return 1;
    }

    /**
     * Operator view of a chosen player's status. It always returns 1, since statusLines decides
     * what is shown.
     */
    private static int info(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        for (Component line : SafariPlayerActions.statusLines(target, false)) {
            context.getSource().sendSuccess(() -> line, false);
        }
        return 1;
    }

    /**
     * Enters each target by spending their banked credit and returns how many actually entered. A
     * target with no credit is skipped unless the session manager marks them clock-exempt.
     */
    private static int enterWithCredit(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets) {
        int entered = 0;
        for (ServerPlayer target : targets) {
            int before = SafariCredit.balance(target);
            // A target is treated as free only when the balance is zero or below and they are
            // exempt. An exempt player who still holds credit goes down the paid path and is
            // reported with the amount spent.
            boolean free = before <= 0 && SafariSessionManager.isClockExempt(target);
            // No credit and no exemption reports a failure for this target and moves on to the
            // next, so one broke player does not stop the rest.
            if (before <= 0 && !free) {
                context.getSource().sendFailure(Component.translatable(
                        key("command.enter.no_credit"), target.getDisplayName()));
                continue;
            }
            EntryResult result = SafariCredit.enter(target, true);
            if (result.success()) {
                entered++;
                // Time spent is read back as the drop in balance rather than taken from the
                // result. For example, a balance of 6000 ticks before and 0 after reports 6000
                // ticks, formatted by Ticks.format.
                int spent = before - SafariCredit.balance(target);
                if (free) {
                    context.getSource().sendSuccess(() -> Component.translatable(
                            key("command.enter.exempt"), target.getDisplayName()), true);
                } else {
                    context.getSource().sendSuccess(() -> Component.translatable(
                            key("command.enter.success"), target.getDisplayName(), Ticks.format(spent)), true);
                }
            } else if (result.reason() != null) {
                context.getSource().sendFailure(Component.translatable(
                        key("command.enter.failed"), target.getDisplayName(), result.reason()));
            }
        }
        // Zero when nobody entered, which Brigadier treats as an unsuccessful run.
        return entered;
    }

    /**
     * Grants a fixed duration, already converted from seconds to ticks by the caller, through
     * SafariAccess under COMMAND_SOURCE. Credit balances are neither checked nor charged here.
     */
    private static int enter(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets, int durationTicks) {
        int entered = 0;
        for (ServerPlayer target : targets) {
            EntryResult result = SafariAccess.requestEntry(target, durationTicks, COMMAND_SOURCE, true);
            if (result.success()) {
                entered++;
                context.getSource().sendSuccess(() -> Component.translatable(
                        key("command.enter.success"), target.getDisplayName(), Ticks.format(durationTicks)), true);
            } else if (result.reason() != null) {
                context.getSource().sendFailure(Component.translatable(
                        key("command.enter.failed"), target.getDisplayName(), result.reason()));
            }
        }
        return entered;
    }

    /**
     * Ends each target's session with the ADMIN reason. A false return from the session manager
     * means the target had no session and is reported as such.
     */
    private static int exit(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets) {
        int ended = 0;
        for (ServerPlayer target : targets) {
            if (SafariSessionManager.end(target, SessionEndReason.ADMIN)) {
                ended++;
                context.getSource().sendSuccess(() -> Component.translatable(
                        key("command.exit.success"), target.getDisplayName()), true);
            } else {
                context.getSource().sendFailure(Component.translatable(
                        key("command.no_session"), target.getDisplayName()));
            }
        }
        return ended;
    }

    /**
     * The parser guarantees amount is at least 1. Every target is counted, because this path has
     * no failure case, and the message shows the balance read back after the add.
     */
    private static int addPoints(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        int amount = IntegerArgumentType.getInteger(context, ARG_AMOUNT);
        int changed = 0;
        for (ServerPlayer target : EntityArgument.getPlayers(context, ARG_TARGETS)) {
            SafariPoints.add(target, amount);
            int balance = SafariPoints.balance(target);
            changed++;
            context.getSource().sendSuccess(() -> Component.translatable(
                    key("command.points.changed"), target.getDisplayName(),
                    SafariPointsIcon.amount(balance)), true);
        }
        return changed;
    }

    /**
     * Converts the seconds argument to ticks once, then adds it to each target's bank. The message
     * shows the resulting banked total, not the amount added.
     */
    private static int addCredit(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        int ticks = Ticks.fromSeconds(IntegerArgumentType.getInteger(context, ARG_SECONDS));
        int changed = 0;
        for (ServerPlayer target : EntityArgument.getPlayers(context, ARG_TARGETS)) {
            SafariCredit.add(target, ticks);
            int banked = SafariCredit.balance(target);
            changed++;
            context.getSource().sendSuccess(() -> Component.translatable(
                    key("command.credit.changed"), target.getDisplayName(),
                    Ticks.format(banked)), true);
        }
        return changed;
    }

    /**
     * Applies add, remove or set to each target's live session and reports the remaining time the
     * session manager returns.
     */
    private static int changeTime(CommandContext<CommandSourceStack> context, TimeOperation operation)
            throws CommandSyntaxException {
        int ticks = Ticks.fromSeconds(IntegerArgumentType.getInteger(context, ARG_SECONDS));
        int changed = 0;
        for (ServerPlayer target : EntityArgument.getPlayers(context, ARG_TARGETS)) {
            int remaining = switch (operation) {
                case ADD -> SafariSessionManager.addTime(target, ticks);
                // Removal is an add of the negated tick count, so add and remove share one code
                // path in the session manager.
                case REMOVE -> SafariSessionManager.addTime(target, -ticks);
                case SET -> SafariSessionManager.setTime(target, ticks);
            };
            // A negative return is read as "no active session", so the target is reported and not
            // counted. A result of exactly zero still counts as a change.
            if (remaining < 0) {
                context.getSource().sendFailure(Component.translatable(
                        key("command.no_session"), target.getDisplayName()));
                continue;
            }
            changed++;
            context.getSource().sendSuccess(() -> Component.translatable(
                    key("command.time.changed"), target.getDisplayName(),
                    Ticks.format(remaining)), true);
        }
        return changed;
    }

    /**
     * Looks up stored stats by UUID and prints a four-line summary. It returns the player's total
     * catches as the command result.
     */
    private static int showStats(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        PlayerSafariStats stats = SafariStatsStore.get(context.getSource().getServer()).find(target.getUUID());
        // A record with no sessions and no catches is reported the same way as a missing record.
        if (stats == null || (stats.sessions() == 0 && stats.totalCatches() == 0)) {
            context.getSource().sendFailure(Component.translatable(key("command.stats.none"), target.getDisplayName()));
            return 0;
        }

        // ticksHunted is divided down to whole seconds and clamped to Integer.MAX_VALUE so the int
        // cast cannot wrap. Any sub-second remainder is dropped before the value is converted back
        // to ticks for formatting.
        int seconds = (int) Math.min(Integer.MAX_VALUE, stats.ticksHunted() / Ticks.PER_SECOND);
        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.stats.header"), target.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.stats.games"), stats.sessions(), Ticks.format(Ticks.fromSeconds(seconds))), false);
        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.stats.catches"), stats.totalCatches(), stats.bestSessionCatches()), false);
        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.stats.species"), stats.speciesCaught().size(), stats.shinyCatches()), false);
        return stats.totalCatches();
    }

    /**
     * Prints the executing player's overall dex progress and then one line per habitat. It returns
     * the overall caught count, which comes from caughtCount and not from the size of the caught
     * set.
     */
    private static int showDex(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        MinecraftServer server = context.getSource().getServer();
        Map<ResourceKey<Biome>, List<Species>> habitats = SafariDex.habitats();
        // An empty habitat map stops here with a failure, so no header showing zero of zero is
        // printed.
        if (habitats.isEmpty()) {
            context.getSource().sendFailure(Component.translatable(key("command.dex.empty")));
            return 0;
        }

        Set<String> caught = SafariDex.caughtBy(server, player);
        int caughtCount = SafariDex.caughtCount(server, player);

        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.dex.header"), caughtCount, SafariDex.total()).withStyle(ChatFormatting.GOLD), false);
        for (Map.Entry<ResourceKey<Biome>, List<Species>> habitat : habitats.entrySet()) {
            // Per-habitat progress is computed locally from the caught set, which is keyed by
            // species resource identifier strings.
            int done = countCaught(habitat.getValue(), caught);
            int total = habitat.getValue().size();
            // A habitat line turns green only when every listed species is caught; partial
            // progress stays white.
            context.getSource().sendSuccess(() -> Component.translatable(
                    key("command.dex.habitat_line"), habitatName(habitat.getKey()), done, total)
                    .withStyle(done == total ? ChatFormatting.GREEN : ChatFormatting.WHITE), false);
        }
        context.getSource().sendSuccess(() -> Component.translatable(key("command.dex.hint"))
                .withStyle(ChatFormatting.GRAY), false);
        return caughtCount;
    }

    /**
     * Shows which species of one named habitat the player has caught and which are missing, and
     * returns the caught count for that habitat.
     */
    private static int showDexHabitat(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        MinecraftServer server = context.getSource().getServer();
        Map<ResourceKey<Biome>, List<Species>> habitats = SafariDex.habitats();
        if (habitats.isEmpty()) {
            context.getSource().sendFailure(Component.translatable(key("command.dex.empty")));
            return 0;
        }

        Map.Entry<ResourceKey<Biome>, List<Species>> habitat = null;
        // Matching uses only the biome path and ignores the namespace. The loop does not break, so
        // if two keys share a path, the last one in the map's iteration order is chosen.
        for (Map.Entry<ResourceKey<Biome>, List<Species>> candidate : habitats.entrySet()) {
            if (candidate.getKey().location().getPath().equals(name)) {
                habitat = candidate;
            }
        }
        if (habitat == null) {
            context.getSource().sendFailure(Component.translatable(key("command.dex.unknown_habitat"), name));
            return 0;
        }

        Set<String> caught = SafariDex.caughtBy(server, player);
        // Two lists are built in a single pass over the species. Each name goes into the caught or
        // the missing list, depending on whether the caught set contains its identifier string.
        MutableComponent caughtNames = Component.empty();
        MutableComponent missingNames = Component.empty();
        int done = 0;
        for (Species species : habitat.getValue()) {
            boolean has = caught.contains(species.getResourceIdentifier().toString());
            MutableComponent list = has ? caughtNames : missingNames;
            // A separator is appended only once the list already has a sibling. For example, the
            // first name goes in as is and the second is preceded by ", ", so no list starts with
            // a comma.
            if (!list.getSiblings().isEmpty()) {
                list.append(", ");
            }
            list.append(species.getTranslatedName());
            if (has) {
                done++;
            }
        }

        int total = habitat.getValue().size();
        // Final copy of the counter so the lambdas passed to sendSuccess can capture it.
        int doneCount = done;
        ResourceKey<Biome> biome = habitat.getKey();
        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.dex.habitat_header"), habitatName(biome), doneCount, total)
                .withStyle(ChatFormatting.GOLD), false);
        // The caught line is omitted when nothing is caught, and the missing line below is omitted
        // when everything is caught, so empty lists are never printed.
        if (doneCount > 0) {
            context.getSource().sendSuccess(() -> Component.translatable(
                    key("command.dex.caught"), caughtNames).withStyle(ChatFormatting.GREEN), false);
        }
        if (doneCount < total) {
            context.getSource().sendSuccess(() -> Component.translatable(
                    key("command.dex.missing"), missingNames).withStyle(ChatFormatting.GRAY), false);
        }
        return doneCount;
    }

    /**
     * Counts the species whose resource identifier string appears in the caught set, using the
     * same matching as showDexHabitat.
     */
    private static int countCaught(List<Species> species, Set<String> caught) {
        int count = 0;
        for (Species one : species) {
            if (caught.contains(one.getResourceIdentifier().toString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the vanilla biome translation key "biome.<namespace>.<path>"; for example,
     * minecraft:plains becomes biome.minecraft.plains.
     */
    private static Component habitatName(ResourceKey<Biome> biome) {
        return Component.translatable("biome." + biome.location().getNamespace() + "."
                + biome.location().getPath());
    }

    /**
     * Prints the featured board, then returns the size of today's featured rotation as the command
     * result.
     */
    private static int showToday(CommandContext<CommandSourceStack> context) {
        for (Component line : FeaturedBoard.lines(context.getSource().getServer())) {
            context.getSource().sendSuccess(() -> line, false);
        }
        return FeaturedRotation.today(context.getSource().getServer()).size();
    }

    /**
     * Prints up to TOP_SIZE leaderboard rows, with ranks numbered from 1. It returns the number of
     * rows shown, or 0 with a failure message when there are no stats.
     */
    private static int showTop(CommandContext<CommandSourceStack> context) {
        List<PlayerSafariStats> top = SafariStatsStore.get(context.getSource().getServer()).top(TOP_SIZE);
        if (top.isEmpty()) {
            context.getSource().sendFailure(Component.translatable(key("command.top.empty")));
            return 0;
        }

        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.top.header")).withStyle(ChatFormatting.GOLD), false);
        for (int i = 0; i < top.size(); i++) {
            PlayerSafariStats stats = top.get(i);
            int rank = i + 1;
            context.getSource().sendSuccess(() -> Component.translatable(
                    key("command.top.row"), rank, stats.name(), stats.totalCatches(),
                    stats.bestSessionCatches()), false);
        }
        return top.size();
    }

    /**
     * Asks the map reset to schedule itself. A false return becomes a failure, and the success
     * message depends on the current reset config.
     */
    private static int scheduleReset(CommandContext<CommandSourceStack> context) {
        if (!SafariMapReset.scheduleReset(context.getSource().getServer())) {
            context.getSource().sendFailure(Component.translatable(key("command.reset.failed")));
            return 0;
        }
        SafariConfig.Reset config = SafariConfigManager.get().reset;
        // The message that mentions a maximum wait in minutes is used only when reset is enabled
        // and in LIVE mode. Every other combination gets the plain "scheduled" message.
        Component done = config.mode == ResetMode.LIVE && config.enabled
                ? Component.translatable(key("command.reset.scheduled_live"), config.maxWaitMinutes)
                : Component.translatable(key("command.reset.scheduled"));
        context.getSource().sendSuccess(() -> done, true);
        return 1;
    }

    /**
     * Forces a live reset. A negative return is reported as busy, and any other value is printed
     * as the count in the countdown message.
     */
    private static int forceReset(CommandContext<CommandSourceStack> context) {
        int inside = LiveReset.force(context.getSource().getServer());
        if (inside < 0) {
            context.getSource().sendFailure(Component.translatable(key("command.reset.busy")));
            return 0;
        }
        int countdown = SafariConfigManager.get().reset.countdownSeconds;
        // When the returned count is zero or the configured countdown is zero, the immediate-reset
        // message is used. Otherwise the count and the countdown are shown, with the countdown
        // converted from seconds to ticks for formatting.
        Component done = inside == 0 || countdown == 0
                ? Component.translatable(key("command.reset.forced_now"))
                : Component.translatable(key("command.reset.forced"), inside, Ticks.format(Ticks.fromSeconds(countdown)));
        context.getSource().sendSuccess(() -> done, true);
        return 1;
    }

    /**
     * Reloads the config first, so the border, the featured rotation, the rest houses and the
     * rules broadcast to clients that follow can all work from the new settings.
     */
    private static int reload(CommandContext<CommandSourceStack> context) {
        SafariConfigManager.reload();
        SafariBorder.apply(context.getSource().getServer());
        FeaturedRotation.invalidate();
        RestHouses.refresh(context.getSource().getServer());
        SafariNetwork.broadcastRules(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.translatable(key("command.reload.success")), true);
        return 1;
    }

    /**
     * Forces the next featured rotation, then reports how many entries the new day has by reading
     * today's list after the change.
     */
    private static int rotate(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        FeaturedRotation.forceNext(server);
        int specials = FeaturedRotation.today(server).size();
        context.getSource().sendSuccess(() -> Component.translatable(
                key("command.rotate.success"), specials), true);
        return 1;
    }

    /**
     * Prefixes every translation key with the mod namespace; for example, "command.top.empty"
     * becomes "cobblemon_safari.command.top.empty".
     */
    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
