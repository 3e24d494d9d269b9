package dev.telvitor.common.cobblemonsafari.network;

import java.util.function.Consumer;

/**
 * Bridges a server travel update to whatever client handler is registered, without referencing
 * client-only classes from common code (same approach as {@link ShopClientBridge}).
 */
public final class TravelClientBridge {

    /**
     * The no-op default drops a travel payload that arrives before setHandler, instead of
     * throwing.
     */
    private static Consumer<SafariTravelPayload> handler = payload -> {};

    private TravelClientBridge() {}

    /** Installed by the client side with a handler that may reference client-only classes,
     *  so loading this class stays server-safe. */
    public static void setHandler(final Consumer<SafariTravelPayload> clientHandler) {
        // This replaces any earlier handler; a null here would make onTravel throw.
        handler = clientHandler;
    }

    public static void onTravel(final SafariTravelPayload payload) {
        handler.accept(payload);
    }
}
