/*
 * Registers this mod's custom play-phase packet types with Fabric networking and wires up the
 * server side of the client-to-server types. Server-to-client types cover the shop, timer, rules,
 * featured, bounties, stats, dex, wall screen, banner picker and travel screens. The three
 * client-to-server types (shop buy, wall screen set, banner set) each get a global receiver that
 * hands the sending player and the decoded payload to a handler.
 */
package dev.telvitor.fabric.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.block.WallScreenSettings;
import dev.telvitor.common.cobblemonsafari.decor.BannerDesigns;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerSetPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariBountiesPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariDexPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariFeaturedPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariRulesPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariShopBuyPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariShopPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariStatsPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariTimerPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariTravelPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenSetPayload;
import dev.telvitor.common.cobblemonsafari.shop.SafariShop;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class FabricSafariNetworking {
    /**
     * Private constructor: the class only holds the static registration method.
     */
    private FabricSafariNetworking() {
    }

    @SuppressWarnings("UnstableApiUsage")
    public static void registerPayloadTypes() {
        PayloadTypeRegistry.playS2C().register(SafariShopPayload.TYPE, SafariShopPayload.CODEC);
        // A client-to-server type must be registered before the receiver below it, since Fabric
        // refuses receivers for unregistered payload types.
        PayloadTypeRegistry.playC2S().register(SafariShopBuyPayload.TYPE, SafariShopBuyPayload.CODEC);
        // The lambda passes only the sending server player and the decoded payload; the handler
        // gets nothing else from the context.
        ServerPlayNetworking.registerGlobalReceiver(SafariShopBuyPayload.TYPE,
                (payload, context) -> SafariShop.handleBuy(context.player(), payload));
        PayloadTypeRegistry.playS2C().register(SafariTimerPayload.TYPE, SafariTimerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SafariRulesPayload.TYPE, SafariRulesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SafariFeaturedPayload.TYPE, SafariFeaturedPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SafariBountiesPayload.TYPE, SafariBountiesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SafariStatsPayload.TYPE, SafariStatsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SafariDexPayload.TYPE, SafariDexPayload.CODEC);
        // wall screen settings
        PayloadTypeRegistry.playS2C().register(SafariWallScreenOpenPayload.TYPE, SafariWallScreenOpenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SafariWallScreenSetPayload.TYPE, SafariWallScreenSetPayload.CODEC);
        // Same pattern as the shop buy: the wall screen "set" packet goes to its settings handler
        // with the sender.
        ServerPlayNetworking.registerGlobalReceiver(SafariWallScreenSetPayload.TYPE,
                (payload, context) -> WallScreenSettings.handleSet(context.player(), payload));
        // banner design picker
        PayloadTypeRegistry.playS2C().register(SafariBannerOpenPayload.TYPE, SafariBannerOpenPayload.CODEC);
        // travel destinations
        PayloadTypeRegistry.playS2C().register(SafariTravelPayload.TYPE, SafariTravelPayload.CODEC);
        // The client-to-server half of the banner picker. It follows the travel entry, but that
        // order does not matter as long as it precedes the receiver on the next line.
        PayloadTypeRegistry.playC2S().register(SafariBannerSetPayload.TYPE, SafariBannerSetPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SafariBannerSetPayload.TYPE,
                (payload, context) -> BannerDesigns.handleSet(context.player(), payload));

    }
}
