package dev.telvitor.common.cobblemonsafari.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Where the client side registers its "send this payload to the server" path, so shared client code
 * can submit a packet. Does nothing until a sender is set; mirrors {@link BannerClientBridge}.
 */
public final class SafariClientNetwork {

    /**
     * The no-op default means packets sent before a sender is registered are silently dropped.
     */
    private static Consumer<CustomPacketPayload> sender = payload -> { };

    private SafariClientNetwork() {}

    public static void setSender(Consumer<CustomPacketPayload> loaderSender) {
        // Only one sender is kept; a later call replaces the earlier one.
        SafariClientNetwork.sender = loaderSender;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        sender.accept(payload);
    }
}
