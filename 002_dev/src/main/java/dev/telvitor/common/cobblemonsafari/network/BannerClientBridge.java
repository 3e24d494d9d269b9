package dev.telvitor.common.cobblemonsafari.network;

import java.util.function.Consumer;

/**
 * Where the client side registers the function that opens the banner-art browser for a received
 * {@link SafariBannerOpenPayload}. Does nothing until a handler is set.
 */
public final class BannerClientBridge {

    /**
     * The no-op default lets onOpen be called before any handler is registered; the payload is
     * then ignored.
     */
    private static Consumer<SafariBannerOpenPayload> handler = payload -> { };

    private BannerClientBridge() {}

    public static void setHandler(Consumer<SafariBannerOpenPayload> clientHandler) {
        // Only one handler is kept; a later call replaces the earlier one.
        BannerClientBridge.handler = clientHandler;
    }

    public static void onOpen(SafariBannerOpenPayload payload) {
        handler.accept(payload);
    }
}
