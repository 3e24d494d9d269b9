// Stand-in for Minecraft's ClientboundInitializeBorderPacket: a level's world border, as sent to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

public record ClientboundInitializeBorderPacket(double centerX, double centerZ, double size, int warningBlocks)
        implements Packet<ClientGamePacketListener> {
    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this(border.getCenterX(), border.getCenterZ(), border.getSize(), border.getWarningBlocks());
    }
}
