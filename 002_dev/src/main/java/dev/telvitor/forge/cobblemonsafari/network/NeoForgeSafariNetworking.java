/*
 * Registers every Safari payload type with its codec and handler under the protocol version from
 * SafariNetwork. Client-bound payloads go straight to the matching client state or bridge class.
 * The three server-bound payloads carry wall-screen settings, banner designs and shop purchases to
 * their server handlers, together with the sending player. Each handler defers its body with
 * enqueueWork, so the state change runs on the main thread rather than the network thread that
 * decoded the packet.
 */
package dev.telvitor.forge.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.block.WallScreenSettings;
import dev.telvitor.common.cobblemonsafari.client.BountyClientState;
import dev.telvitor.common.cobblemonsafari.client.DexClientState;
import dev.telvitor.common.cobblemonsafari.client.FeaturedClientState;
import dev.telvitor.common.cobblemonsafari.client.SafariClientState;
import dev.telvitor.common.cobblemonsafari.client.StatsClientState;
import dev.telvitor.common.cobblemonsafari.decor.BannerDesigns;
import dev.telvitor.common.cobblemonsafari.network.BannerClientBridge;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerSetPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariBountiesPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariDexPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariFeaturedPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.network.SafariRulesPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariShopBuyPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariShopPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariStatsPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariTimerPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariTravelPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenSetPayload;
import dev.telvitor.common.cobblemonsafari.network.ShopClientBridge;
import dev.telvitor.common.cobblemonsafari.network.TravelClientBridge;
import dev.telvitor.common.cobblemonsafari.network.WallScreenClientBridge;
import dev.telvitor.common.cobblemonsafari.shop.SafariShop;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge packet registration for the Safari payloads. Every handler runs its work through
 * {@code enqueueWork}; server-bound handlers only act when the sender is a {@link ServerPlayer}.
 */
public final class NeoForgeSafariNetworking {
    private NeoForgeSafariNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server register under this same version string, and NeoForge compares the two
        // when a connection is set up.
        PayloadRegistrar registrar = event.registrar(SafariNetwork.PROTOCOL_VERSION);

        // playToClient declares a payload that travels only from server to client. The codec
        // decodes it, and the lambda queues the state update.
        registrar.playToClient(SafariTimerPayload.TYPE, SafariTimerPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> SafariClientState.onTimer(payload)));
        registrar.playToClient(SafariRulesPayload.TYPE, SafariRulesPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> SafariClientState.onRules(payload)));
        registrar.playToClient(SafariFeaturedPayload.TYPE, SafariFeaturedPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> FeaturedClientState.onFeatured(payload)));
        registrar.playToClient(SafariBountiesPayload.TYPE, SafariBountiesPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> BountyClientState.onBounties(payload)));
        registrar.playToClient(SafariShopPayload.TYPE, SafariShopPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ShopClientBridge.onShop(payload)));
        registrar.playToClient(SafariStatsPayload.TYPE, SafariStatsPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> StatsClientState.onStats(payload)));
        registrar.playToClient(SafariDexPayload.TYPE, SafariDexPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> DexClientState.onDex(payload)));
        // Opening a wall screen goes through a client bridge rather than a state class. The
        // player's edits come back as SafariWallScreenSetPayload, handled just below.
        registrar.playToClient(SafariWallScreenOpenPayload.TYPE, SafariWallScreenOpenPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> WallScreenClientBridge.onOpen(payload)));
        // playToServer declares a payload that travels only from client to server. The handler
        // therefore runs on the server with the sender in the context.
        registrar.playToServer(SafariWallScreenSetPayload.TYPE, SafariWallScreenSetPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The pattern match both checks and binds the sender. If context.player() is
                    // not a ServerPlayer, the handler does nothing and the settings are not
                    // applied.
                    if (context.player() instanceof ServerPlayer player) {
                        WallScreenSettings.handleSet(player, payload);
                    }
                }));
        // Banner editing follows the same round trip as the wall screen: this open payload reaches
        // the client bridge, and the chosen design returns as SafariBannerSetPayload.
        registrar.playToClient(SafariBannerOpenPayload.TYPE, SafariBannerOpenPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> BannerClientBridge.onOpen(payload)));
        registrar.playToClient(SafariTravelPayload.TYPE, SafariTravelPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> TravelClientBridge.onTravel(payload)));
        registrar.playToServer(SafariBannerSetPayload.TYPE, SafariBannerSetPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        BannerDesigns.handleSet(player, payload);
                    }
                }));
        // The purchase request is passed to SafariShop.handleBuy with the sending player, and its
        // outcome is decided there on the server thread.
        registrar.playToServer(SafariShopBuyPayload.TYPE, SafariShopBuyPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        SafariShop.handleBuy(player, payload);
                    }
                }));
    }
}
