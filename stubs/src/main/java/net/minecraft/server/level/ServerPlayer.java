// Stand-in for Minecraft's ServerPlayer: a connected player, its stats and the messages it was sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final ServerStatsCounter stats;
    /** What this player was sent, for the console and for tests. */
    public final List<Component> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
        this.stats = server.getPlayerList().getPlayerStats(this);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, server.getProfilePermissions(getGameProfile()), getGameProfile().getName(), server, this);
    }

    @Override public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    public ServerStatsCounter getStats() { return stats; }

    @Override public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }

    @Override public void resetStat(Stat<?> stat) { stats.setValue(this, stat, 0); }

    /** A message to this player alone; the console shows it too. */
    @Override public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
        server.console.println("[to " + getGameProfile().getName() + "] " + standin.launcher.Console.text(message));
    }

    /** Chat (or, with overlay, the action bar) as the player's client receives it. */
    public void sendSystemMessage(Component message, boolean overlay) { received.add(message); }
}
