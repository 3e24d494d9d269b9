// Stand-in for NeoForge's PacketDistributor: sends registered payloads to a player's client.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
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
}
