// Stand-in for NeoForge's PacketDistributor: sends registered payloads (through their codec) to a player's client, or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload goes out as a copy, encoded and decoded by its codec, while NeoForge puts
        // the given object itself in the packet.
        player.connection.send(new ClientboundCustomPayloadPacket(NetworkRegistry.roundTrip(payload, true)));
        for (CustomPacketPayload more : payloads) {
            player.connection.send(new ClientboundCustomPayloadPacket(NetworkRegistry.roundTrip(more, true)));
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var connection = Minecraft.getInstance().getConnection();
        connection.send(new ServerboundCustomPayloadPacket(NetworkRegistry.roundTrip(payload, false)));
        for (CustomPacketPayload more : payloads) {
            connection.send(new ServerboundCustomPayloadPacket(NetworkRegistry.roundTrip(more, false)));
        }
    }
}
