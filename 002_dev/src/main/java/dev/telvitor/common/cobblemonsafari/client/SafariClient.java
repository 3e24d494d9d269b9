/*
 * Sets up the client side and tears it down. init loads the client config, then gives each of four
 * network bridges a method reference to a screen's handle method. onDisconnect resets the cached
 * client states and the board model cache, so nothing from one server session carries into the
 * next.
 */
package dev.telvitor.common.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.client.banner.BannerDesignScreen;
import dev.telvitor.common.cobblemonsafari.client.board.BoardPokemonModels;
import dev.telvitor.common.cobblemonsafari.client.shop.SafariShopScreen;
import dev.telvitor.common.cobblemonsafari.client.travel.TravelCinematicScreen;
import dev.telvitor.common.cobblemonsafari.client.wallscreen.WallScreenSettingsScreen;
import dev.telvitor.common.cobblemonsafari.config.SafariClientConfigManager;
import dev.telvitor.common.cobblemonsafari.network.BannerClientBridge;
import dev.telvitor.common.cobblemonsafari.network.ShopClientBridge;
import dev.telvitor.common.cobblemonsafari.network.TravelClientBridge;
import dev.telvitor.common.cobblemonsafari.network.WallScreenClientBridge;

public final class SafariClient {

    private SafariClient() {}

    public static void init() {
        SafariClientConfigManager.load();
        ShopClientBridge.setHandler(SafariShopScreen::handle);
        WallScreenClientBridge.setHandler(WallScreenSettingsScreen::handle);
        BannerClientBridge.setHandler(BannerDesignScreen::handle);
        TravelClientBridge.setHandler(TravelCinematicScreen::handle);
    }

    public static void onDisconnect() {
        // After these calls SafariClientState reports inactive, with a null dimension and null
        // ball set. DexClientState.dex() returns null and the featured state reads as never
        // received, the same as before the first payload.
        SafariClientState.clear();
        FeaturedClientState.clear();
        BountyClientState.clear();
        StatsClientState.clear();
        DexClientState.clear();
        BoardPokemonModels.clear();
    }
}
