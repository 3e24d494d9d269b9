// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server; sent packets go to its sink.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    /** Where sent packets go: the server the client is joined to. */
    public Consumer<Packet<?>> sink = packet -> {};

    public void send(Packet<?> packet) { sink.accept(packet); }
}
