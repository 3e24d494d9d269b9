package dev.telvitor.common.cobblemonsafari.network;

import java.util.function.Consumer;

/**
 * Bridges the wall screen open packet to whatever client handler is registered, without
 * referencing client-only classes from common code — the same approach as
 * {@link ShopClientBridge}: loading this class must stay server-safe.
 */
public final class WallScreenClientBridge {

    /**
     * The no-op default drops an open payload that arrives before setHandler, instead of throwing.
     */
    private static Consumer<SafariWallScreenOpenPayload> handler = payload -> {};

    private WallScreenClientBridge() {
    }

    /** Installed by the client side with a handler that may reference client-only classes. */
    public static void setHandler(final Consumer<SafariWallScreenOpenPayload> clientHandler) {
        // This replaces any earlier handler; a null here would make onOpen throw.
        handler = clientHandler;
    }

    public static void onOpen(final SafariWallScreenOpenPayload payload) {
        handler.accept(payload);
    }
}
