/*
 * Prepares the client side when the mod loads on a client. After the common client init, it
 * registers receivers for ten server-to-client payload types, each routing its payload into a
 * static client state holder or bridge. It gives the common network layer a Fabric-backed sender
 * and runs the common disconnect hook when the connection closes. It also hooks the timer HUD,
 * registers renderers for two block entity types and one entity type, installs sky effects for the
 * safari dimension, and puts the gate block on the translucent render layer.
 */
package dev.telvitor.fabric.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.block.SafariBlockEntities;
import dev.telvitor.common.cobblemonsafari.block.SafariBlocks;
import dev.telvitor.common.cobblemonsafari.client.BountyClientState;
import dev.telvitor.common.cobblemonsafari.client.DexClientState;
import dev.telvitor.common.cobblemonsafari.client.FeaturedClientState;
import dev.telvitor.common.cobblemonsafari.client.SafariClient;
import dev.telvitor.common.cobblemonsafari.client.SafariClientState;
import dev.telvitor.common.cobblemonsafari.client.StatsClientState;
import dev.telvitor.common.cobblemonsafari.client.banner.SafariBannerRenderer;
import dev.telvitor.common.cobblemonsafari.client.board.SafariWallScreenRenderer;
import dev.telvitor.common.cobblemonsafari.client.egg.SafariNestRenderer;
import dev.telvitor.common.cobblemonsafari.client.hud.SafariTimerHud;
import dev.telvitor.common.cobblemonsafari.client.sky.SafariSkyEffects;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.entity.SafariEntities;
import dev.telvitor.common.cobblemonsafari.network.BannerClientBridge;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariBountiesPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariClientNetwork;
import dev.telvitor.common.cobblemonsafari.network.SafariDexPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariFeaturedPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariRulesPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariShopPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariStatsPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariTimerPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariTravelPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.ShopClientBridge;
import dev.telvitor.common.cobblemonsafari.network.TravelClientBridge;
import dev.telvitor.common.cobblemonsafari.network.WallScreenClientBridge;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

public class CobblemonSafariFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Runs before any receiver or renderer is registered, so common client setup comes first.
        SafariClient.init();

        // Each payload is handed to its client state or bridge on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(SafariTimerPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> SafariClientState.onTimer(payload)));
        // Rules share SafariClientState with the timer payload but arrive through a separate
        // handler.
        ClientPlayNetworking.registerGlobalReceiver(SafariRulesPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> SafariClientState.onRules(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SafariFeaturedPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> FeaturedClientState.onFeatured(payload)));
        // Bounty, stats and dex data each go to their own state holder and are not merged with
        // SafariClientState.
        ClientPlayNetworking.registerGlobalReceiver(SafariBountiesPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> BountyClientState.onBounties(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SafariStatsPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> StatsClientState.onStats(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SafariDexPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> DexClientState.onDex(payload)));
        // The shop, wall-screen, banner and travel payloads go to bridge classes rather than state
        // holders.
        ClientPlayNetworking.registerGlobalReceiver(SafariShopPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> ShopClientBridge.onShop(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SafariWallScreenOpenPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> WallScreenClientBridge.onOpen(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SafariBannerOpenPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> BannerClientBridge.onOpen(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SafariTravelPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> TravelClientBridge.onTravel(payload)));
        // Outgoing client payloads from common code pass through this method reference, which
        // sends them over the current server connection.
        SafariClientNetwork.setSender(ClientPlayNetworking::send);

        // Lets the common client code react when the player leaves a server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SafariClient.onDisconnect());

        // Called on every HUD render pass with the draw context and frame timing, so
        // SafariTimerHud draws each frame.
        HudRenderCallback.EVENT.register(SafariTimerHud::render);

        // The block entity and entity types come from the accessors in the common module. Fabric
        // runs main entrypoints before client ones, so CobblemonSafariFabric has already
        // registered these types.
        BlockEntityRenderers.register(SafariBlockEntities.safariWallScreen(), SafariWallScreenRenderer::new);
        BlockEntityRenderers.register(SafariBlockEntities.safariBanner(), SafariBannerRenderer::new);
        EntityRendererRegistry.register(SafariEntities.safariNest(), SafariNestRenderer::new);

        // Vanilla chooses a dimension's special effects by the effects id in its dimension type,
        // so this object governs sky rendering wherever that id is used.
        DimensionRenderingRegistry.registerDimensionEffects(SafariDimensions.EFFECTS_ID,
                new SafariSkyEffects());
        // Blocks render in the solid layer unless mapped otherwise; the translucent layer lets
        // partly transparent gate textures blend with what lies behind them.
        BlockRenderLayerMap.INSTANCE.putBlock(SafariBlocks.safariGate(), RenderType.translucent());
    }
}
