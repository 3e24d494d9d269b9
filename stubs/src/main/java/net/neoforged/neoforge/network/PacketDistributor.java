// Stand-in for NeoForge's PacketDistributor: sends registered payloads to a player's client, or from the client to the server.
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
        NetworkRegistry.checkPacket(payload, true);
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.checkPacket(more, true);
            player.connection.send(new ClientboundCustomPayloadPacket(more));
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var connection = Minecraft.getInstance().getConnection();
        NetworkRegistry.checkPacket(payload, false);
        connection.send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.checkPacket(more, false);
            connection.send(new ServerboundCustomPayloadPacket(more));
        }
    }
}
