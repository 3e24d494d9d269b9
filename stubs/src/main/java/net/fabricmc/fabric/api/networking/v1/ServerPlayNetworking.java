// Stand-in for Fabric API's ServerPlayNetworking: sends payloads to players (through their codec) and receives theirs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for C2S.");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the payload's type is registered to be sent to clients. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.playS2C().get(type.id()) != null;
    }

    /** Encodes the payload with its codec and hands the client the payload decoded from those bytes. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(roundTrip(PayloadTypeRegistry.playS2C(), payload)));
    }

    /** What the connection does with a client's payload: decode it as the wire would, then run its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
        T decoded = roundTrip(PayloadTypeRegistry.playC2S(), payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(decoded, () -> player);
    }

    private static <T extends CustomPacketPayload> T roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, T payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registry.get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, payload);
        return codec.decode(new RegistryFriendlyByteBuf(out.toByteArray()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        ServerPlayer player();
    }
}
