package dev.telvitor.common.cobblemonsafari.platform;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-specific services that the common code calls through one implementation per loader.
 */
public interface PlatformAdapter {

    Path getConfigDir();

    /**
     * Sends a custom payload to this one player's client only.
     */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    // Dispatches the loader's level unload / load events.
    void fireLevelUnload(MinecraftServer server, ServerLevel level);

    void fireLevelLoad(MinecraftServer server, ServerLevel level);

    // Called after levels were added to or removed from the running server.
    void levelsChanged(MinecraftServer server);
}
