package dev.telvitor.common.cobblemonsafari.network;

import java.util.function.Consumer;

/**
 * Bridges a server-to-client shop update to whatever client handler is registered, without
 * referencing client-only classes from common code.
 */
public final class ShopClientBridge {

    /**
     * The no-op default drops a payload that arrives before setHandler, instead of throwing.
     */
    private static Consumer<SafariShopPayload> handler = payload -> {};

    private ShopClientBridge() {}

    /** Installed by the client side with a handler that may reference client-only classes,
     *  so loading this class stays server-safe. */
    public static void setHandler(final Consumer<SafariShopPayload> clientHandler) {
        // This replaces any earlier handler, since only one is kept.
        handler = clientHandler;
    }

    public static void onShop(final SafariShopPayload payload) {
        handler.accept(payload);
    }
}
