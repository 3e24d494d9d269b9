package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.platform.Platform;
import dev.telvitor.common.cobblemonsafari.points.SafariPoints;
import dev.telvitor.common.cobblemonsafari.protection.HarvestCategory;
import dev.telvitor.common.cobblemonsafari.session.SafariSession;
import dev.telvitor.common.cobblemonsafari.stats.PlayerSafariStats;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatsStore;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Sends the hunt's payloads from the server to players. */
public final class SafariNetwork {
    /** The network protocol version of the mod. */
    public static final String PROTOCOL_VERSION = "1.6.0";

    private SafariNetwork() {}

    /** Sends the session's timer to the player. */
    public static void sendTimer(ServerPlayer player, SafariSession session, boolean running) {
        // The leading true marks an active timer, as opposed to the inactive payload sent by
        // sendNoSession.
        Platform.get()
                .sendToPlayer(
                        player,
                        new SafariTimerPayload(
                                true,
                                session.remainingTicks(),
                                running,
                                session.grantedTicks()));
    }

    /** Clears the HUD, for a player with no session to show one for. */
    public static void sendNoSession(ServerPlayer player) {
        Platform.get().sendToPlayer(player, SafariTimerPayload.inactive());
    }

    /** Sends the rules of the hunt, built from this server's configuration. */
    public static void sendRules(ServerPlayer player) {
        Platform.get().sendToPlayer(player, buildRules());
    }

    /** Re-sends the rules to everyone online. */
    public static void broadcastRules(MinecraftServer server) {
        // The rules are built once, so every player receives the same snapshot.
        SafariRulesPayload rules = buildRules();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Platform.get().sendToPlayer(player, rules);
        }
    }

    /** Sends the featured species and their clock to one player. */
    public static void sendFeatured(ServerPlayer player, SafariFeaturedPayload payload) {
        Platform.get().sendToPlayer(player, payload);
    }

    /** Sends the featured species and their clock to everyone online. */
    public static void broadcastFeatured(MinecraftServer server, SafariFeaturedPayload payload) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Platform.get().sendToPlayer(player, payload);
        }
    }

    /** Sends the shop contents to one player. */
    public static void sendShop(ServerPlayer player, SafariShopPayload payload) {
        Platform.get().sendToPlayer(player, payload);
    }

    /**
     * Sends a player their own tracking record together with their live balance.
     *
     * <p>A player with no record gets zeroes.
     */
    public static void sendStats(ServerPlayer player) {
        // Without a server nothing is sent, not even zeroes.
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        PlayerSafariStats stats =
                SafariStatsStore.get(server).find(player.getUUID());
        // The balance is read live, and is sent even when the player has no stats record.
        int balance = SafariPoints.balance(player);

        if (stats == null) {
            Platform.get()
                    .sendToPlayer(player, new SafariStatsPayload(0, 0, 0, 0, 0L, 0, balance));
            return;
        }

        Platform.get()
                .sendToPlayer(
                        player,
                        new SafariStatsPayload(
                                stats.sessions(),
                                stats.totalCatches(),
                                stats.shinyCatches(),
                                stats.bestSessionCatches(),
                                stats.ticksHunted() / Ticks.PER_SECOND,
                                stats.speciesCaught().size(),
                                balance));
    }

    /** Tells the client to open the wall screen, carrying its data with it. */
    public static void sendWallScreenOpen(ServerPlayer player, SafariWallScreenOpenPayload payload) {
        Platform.get().sendToPlayer(player, payload);
    }

    /** Tells the client to open the banner screen. */
    public static void sendBannerOpen(ServerPlayer player, SafariBannerOpenPayload payload) {
        Platform.get().sendToPlayer(player, payload);
    }

    private static SafariRulesPayload buildRules() {
        return new SafariRulesPayload(
                SafariDimensions.key().location(),
                List.copyOf(SafariConfigManager.allowedBalls()),
                SafariConfigManager.get().protection.protectBlocks,
                SafariConfigManager.get().hunt.exemptCreativeAndSpectator,
                List.copyOf(SafariConfigManager.placeableBlocks()),
                HarvestCategory.maskOf(SafariConfigManager.get().protection.interact),
                restHouseColumns());
    }

    /** The rest houses' columns; an open bottom stays {@code Integer.MIN_VALUE}. */
    private static List<SafariRulesPayload.HouseColumn> restHouseColumns() {
        List<SafariRulesPayload.HouseColumn> columns = new ArrayList<>();
        for (RestHouses.HouseSite site : RestHouses.sites()) {
            columns.add(new SafariRulesPayload.HouseColumn(
                    site.x(), site.z(), site.minY(), site.maxY()));
        }
        // Returns an unmodifiable copy.
        return List.copyOf(columns);
    }
}
