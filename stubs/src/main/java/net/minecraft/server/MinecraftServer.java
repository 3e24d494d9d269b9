// Stand-in for Minecraft's MinecraftServer: its player list and console.
package net.minecraft.server;

import java.io.PrintStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    /** Where the console prints what the server says. */
    public PrintStream console = System.out;

    private final net.minecraft.core.RegistryAccess registryAccess = new net.minecraft.core.RegistryAccess();

    public PlayerList getPlayerList() { return playerList; }

    public net.minecraft.core.RegistryAccess registryAccess() { return registryAccess; }

    public Commands getCommands() { return commands; }

    /** The console's source: full permission, feedback printed on the console. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this::sendSystemMessage, 4, "Server", this, null); }

    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public void sendSystemMessage(Component message) { console.println("[Server] " + message.getString()); }
}
