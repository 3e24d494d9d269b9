// Stand-in for Minecraft's MinecraftServer: its player list and console.
package net.minecraft.server;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    /** Where the console prints what the server says. */
    public PrintStream console = System.out;

    public PlayerList getPlayerList() { return playerList; }

    public void sendSystemMessage(Component message) { console.println("[Server] " + message.getString()); }
}
