// Stand-in for Minecraft's LocalPlayer: the client's own player (in survival).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(GameProfile gameProfile) { super(gameProfile); }

    /**
     * Both checks are fixed false here, while Minecraft reads the game mode.
     */
    @Override public boolean isCreative() { return false; }

    @Override public boolean isSpectator() { return false; }
}
