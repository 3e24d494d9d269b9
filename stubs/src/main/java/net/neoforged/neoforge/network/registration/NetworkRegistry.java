// Stand-in for NeoForge's NetworkRegistry: the registered play payloads, checked on send and handled on receipt.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** One payload type: its codec, its handler, the side it is sent to, and its mod's network version. */
    public record PayloadRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
    }

    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static void register(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
    }

    /**
     * Encodes the payload with its registered codec and decodes it back, as the wire does; a payload not registered to
     * be sent that way is refused, as NeoForge does before it goes out.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T roundTrip(T payload, boolean toClient) {
        PayloadRegistration<T> registration = (PayloadRegistration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " cannot be sent to the "
                    + (toClient ? "client" : "server") + ". No registration for payload found.");
        }
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        registration.codec().encode(out, payload);
        return registration.codec().decode(new RegistryFriendlyByteBuf(out.toByteArray()));
    }

    /** Hands a received payload to its handler; {@code player} is the receiving client's player or the sending server player. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, Player player) {
        PayloadRegistration<T> registration = (PayloadRegistration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " has no handler");
        registration.handler().handle(payload, () -> player);
    }
}
