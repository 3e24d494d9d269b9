// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Set<UUID> ops = new java.util.HashSet<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void op(com.mojang.authlib.GameProfile profile) { ops.add(profile.getId()); }

    public boolean isOp(com.mojang.authlib.GameProfile profile) { return ops.contains(profile.getId()); }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: their stats are saved and forgotten. */
    public void remove(ServerPlayer player) {
        player.getStats().save();
        stats.remove(player.getUUID());
        players.remove(player);
    }

    public void saveAll() {
        for (ServerPlayer player : players) player.getStats().save();
    }

    /** A player's stats, read from world/stats/<uuid>.json the first time. */
    public ServerStatsCounter getPlayerStats(Player player) {
        return stats.computeIfAbsent(player.getUUID(), uuid -> new ServerStatsCounter(server,
                new File(server.getWorldPath(LevelResource.PLAYER_STATS_DIR).toFile(), uuid + ".json")));
    }

    /** Sends to every player and to the server console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
