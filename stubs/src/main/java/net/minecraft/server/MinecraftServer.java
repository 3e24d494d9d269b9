// Stand-in for Minecraft's MinecraftServer: its folder, player list, ticks and console.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import standin.launcher.Console;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Path serverDirectory;
    /** The world folder, "world" in the server's folder. */
    protected final LevelStorageSource.LevelStorageAccess storageSource;
    /** Where the console prints what the server says. */
    public PrintStream console;
    private boolean running;
    private int tickCount;

    public MinecraftServer() { this(Path.of(""), System.out); }

    public MinecraftServer(Path serverDirectory, PrintStream console) {
        this.serverDirectory = serverDirectory;
        this.storageSource = new LevelStorageSource.LevelStorageAccess(serverDirectory.resolve("world"));
        this.console = console;
    }

    private final net.minecraft.core.RegistryAccess registryAccess = new net.minecraft.core.RegistryAccess();

    public PlayerList getPlayerList() { return playerList; }

    public net.minecraft.core.RegistryAccess registryAccess() { return registryAccess; }

    public Commands getCommands() { return commands; }

    private ServerAdvancementManager advancements;

    /** The advancements, read from the class path the first time they are asked for. */
    public ServerAdvancementManager getAdvancements() {
        if (advancements == null) {
            advancements = new ServerAdvancementManager();
            advancements.load(Thread.currentThread().getContextClassLoader());
        }
        return advancements;
    }

    /** The console's source: full permission, feedback printed on the console. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this::sendSystemMessage, 4, "Server", this, null); }

    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public Path getServerDirectory() { return serverDirectory; }

    public Path getWorldPath(LevelResource resource) { return storageSource.getLevelPath(resource); }

    /** Prints to the console, led by the message's colour. */
    public void sendSystemMessage(Component message) { console.println("[Server] " + Console.text(message)); }

    public boolean isRunning() { return running; }

    public int getTickCount() { return tickCount; }

    /** The dedicated server's start, once the mods are loaded. */
    public boolean initServer() {
        running = true;
        console.println("Done! For help, type \"help\"");
        return true;
    }

    public void tickServer(BooleanSupplier hasTimeLeft) { tickCount++; }

    /** Saves the players' data, disconnects them and stops. */
    public void stopServer() {
        playerList.saveAll();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        running = false;
    }
}
