package dev.telvitor.common.cobblemonsafari.command;

import dev.telvitor.common.cobblemonsafari.access.EntryResult;
import dev.telvitor.common.cobblemonsafari.bounty.SafariBounties;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.credit.SafariCredit;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.gate.SafariGate;
import dev.telvitor.common.cobblemonsafari.points.SafariPoints;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;
import dev.telvitor.common.cobblemonsafari.session.SafariSession;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.shop.SafariShop;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedBoard;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Safari actions a player can ask for, shared by {@code /safari} and the NPC dialogue functions.
 * Each one takes the player, so it fits a {@code Predicate<ServerPlayer>}, and returns whether it
 * applied.
 */
public final class SafariPlayerActions {

    private SafariPlayerActions() {
    }

    /** Opens the shop page; false when the shop is switched off, which the player is told. */
    public static boolean openShop(ServerPlayer player) {
        return SafariShop.open(player);
    }

    /** Lists the player's missions of the day in chat. */
    public static boolean showBounties(ServerPlayer player) {
        send(player, SafariBounties.lines(player));
        return true;
    }

    /** Enters the player through a nearby gate, naming the reason in the action bar when refused. */
    public static boolean enterThroughGate(ServerPlayer player) {
        EntryResult result = SafariGate.enterNearby(player);
        // A refusal with no reason is silent, as at the gate itself.
        if (!result.success() && result.reason() != null) {
            player.displayClientMessage(result.reason(), true);
        }
        return result.success();
    }

    /**
     * Asks to end the hunt and be sent back; false when there is nothing to leave, neither a session
     * nor the park.
     */
    public static boolean leave(ServerPlayer player) {
        if (SafariSessionManager.getSession(player) == null && !SafariDimensions.isSafari(player.level())) {
            return false;
        }
        // Acted on at the start of the next tick, so a dialogue closing now is not cut short.
        SafariSessionManager.requestLeave(player);
        return true;
    }

    /** Sends the player their own status lines. */
    public static boolean sendStatus(ServerPlayer player) {
        send(player, statusLines(player, true));
        return true;
    }

    /** Sends the featured species of the rotation and the events under way. */
    public static boolean showToday(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }
        send(player, FeaturedBoard.lines(server));
        return true;
    }

    /** Names the balls allowed in the Safari; false when none is. */
    public static boolean showAllowedBalls(ServerPlayer player) {
        Set<ResourceLocation> allowed = SafariConfigManager.allowedBalls();
        if (allowed.isEmpty()) {
            player.sendSystemMessage(Component.translatable(key("status.balls_none")).withStyle(ChatFormatting.GRAY));
            return false;
        }
        MutableComponent names = Component.empty();
        for (ResourceLocation ball : allowed) {
            // The separator goes only between names, never before the first one.
            if (!names.getSiblings().isEmpty()) {
                names.append(", ");
            }
            names.append(BuiltInRegistries.ITEM.get(ball).getDescription());
        }
        player.sendSystemMessage(Component.translatable(key("status.balls"), names));
        return true;
    }

    /**
     * The player's Safari status: the hunt's clock and catches when one runs, then the points and
     * banked time.
     *
     * @param own {@code true} when the player reads their own status; {@code false} words it for an
     *            operator looking the player up
     */
    public static List<Component> statusLines(ServerPlayer player, boolean own) {
        List<Component> lines = new ArrayList<>();
        SafariSession session = SafariSessionManager.getSession(player);
        if (session == null) {
            // The operator's wording is the command's own "no session" line.
            lines.add(own
                    ? Component.translatable(key("status.none")).withStyle(ChatFormatting.GRAY)
                    : Component.translatable(key("command.no_session"), player.getDisplayName()));
        } else {
            lines.add((own
                    ? Component.translatable(key("status.header"))
                    : Component.translatable(key("status.header_other"), player.getDisplayName()))
                    .withStyle(ChatFormatting.GOLD));
            // A hunt entered with no clock (an exempt player) was granted nothing.
            lines.add(session.grantedTicks() == 0
                    ? Component.translatable(key("status.no_clock"))
                    : Component.translatable(key("status.time"), Ticks.format(session.remainingTicks())));
            lines.add(Component.translatable(key("status.catches"), session.catches().size()));
        }
        lines.add(Component.translatable(key("status.points"), SafariPointsIcon.amount(SafariPoints.balance(player))));
        lines.add(Component.translatable(key("status.credit"), Ticks.format(SafariCredit.balance(player))));
        return lines;
    }

    private static void send(ServerPlayer player, List<Component> lines) {
        for (Component line : lines) {
            player.sendSystemMessage(line);
        }
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
