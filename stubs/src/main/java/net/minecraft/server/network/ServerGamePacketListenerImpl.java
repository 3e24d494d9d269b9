// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets go to its sink.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Where sent packets go: nowhere on a console-only server, the client when one is attached. */
    public Consumer<Packet<?>> sink = packet -> {};

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet<?> packet) { sink.accept(packet); }
}
