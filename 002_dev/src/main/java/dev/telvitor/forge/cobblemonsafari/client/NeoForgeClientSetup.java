/*
 * Connects the shared client code to NeoForge. init runs the shared client init and gives the
 * client network a sender that posts payloads to the server. It then subscribes handlers for GUI
 * layers, dimension effects and renderers on the mod bus, and a logout handler on the game bus.
 * The registration handlers run only when NeoForge fires those events, after init has added them.
 */
package dev.telvitor.forge.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.block.SafariBlockEntities;
import dev.telvitor.common.cobblemonsafari.client.SafariClient;
import dev.telvitor.common.cobblemonsafari.client.egg.SafariNestRenderer;
import dev.telvitor.common.cobblemonsafari.client.hud.SafariTimerHud;
import dev.telvitor.common.cobblemonsafari.client.sky.SafariSkyEffects;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.entity.SafariEntities;
import dev.telvitor.common.cobblemonsafari.network.SafariClientNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * NeoForge-specific client setup: the client payload sender, GUI layers, dimension effects,
 * entity/block-entity renderers, and disconnect cleanup.
 */
public final class NeoForgeClientSetup {
    private NeoForgeClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        SafariClient.init();
        // The shared network code sends through this callback, which here forwards each payload to
        // the server with PacketDistributor.
        SafariClientNetwork.setSender(payload -> PacketDistributor.sendToServer(payload));

        modEventBus.addListener(NeoForgeClientSetup::onRegisterGuiLayers);
        modEventBus.addListener(NeoForgeClientSetup::onRegisterDimensionEffects);
        modEventBus.addListener(NeoForgeClientSetup::onRegisterRenderers);
        // Logout is a game event, not a mod-lifecycle event, so it is subscribed on
        // NeoForge.EVENT_BUS rather than on the mod bus.
        NeoForge.EVENT_BUS.addListener(NeoForgeClientSetup::onLoggingOut);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above all other layers, so the timer is drawn on top of the rest of the HUD.
        event.registerAboveAll(SafariTimerHud.LAYER_ID, SafariTimerHud::render);
    }

    private static void onRegisterDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(SafariDimensions.EFFECTS_ID, new SafariSkyEffects());
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The wall-screen and banner block entities get NeoForge-specific renderers, while the
        // nest entity uses the shared SafariNestRenderer.
        event.registerBlockEntityRenderer(SafariBlockEntities.safariWallScreen(), NeoForgeSafariWallScreenRenderer::new);
        event.registerBlockEntityRenderer(SafariBlockEntities.safariBanner(), NeoForgeSafariBannerRenderer::new);
        event.registerEntityRenderer(SafariEntities.safariNest(), SafariNestRenderer::new);
    }

    /**
     * Forwards the logout to the shared client code through SafariClient.onDisconnect.
     */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SafariClient.onDisconnect();
    }
}
