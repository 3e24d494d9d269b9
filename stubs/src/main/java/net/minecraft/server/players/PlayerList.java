// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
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

    /**
     * A player joins: where they were when they last left (their saved data), or at the overworld's spawn the first
     * time (when the server has levels), announced to everyone.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        ServerLevel level = server.overworld();
        CompoundTag saved = readPlayerData(player);
        if (saved != null) {
            player.load(saved);
            ServerLevel was = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
            if (was != null) level = was;
        } else if (level != null) {
            BlockPos spawn = level.getSharedSpawnPos();
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        }
        if (level != null) level.addNewPlayer(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getName()).withStyle(ChatFormatting.YELLOW), false);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: their data and stats are saved, and the stats forgotten. */
    public void remove(ServerPlayer player) {
        save(player);
        if (player.level() instanceof ServerLevel level) level.removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        stats.remove(player.getUUID());
        players.remove(player);
    }

    /** After a data reload every player gets the new data (NeoForge's sync event, with no one player). */
    public void reloadResources() {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null));
    }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    /** Saves the player's data (world/playerdata/<uuid>.dat: level, place, game mode, inventory), stats and advancements. */
    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        try {
            Files.createDirectories(playerDataFile(player).getParent());
            NbtIo.writeCompressed(tag, playerDataFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.getStats().save();
        player.getAdvancements().save();
    }

    private CompoundTag readPlayerData(ServerPlayer player) {
        if (!Files.isRegularFile(playerDataFile(player))) return null;
        try {
            return NbtIo.readCompressed(playerDataFile(player), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path playerDataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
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
