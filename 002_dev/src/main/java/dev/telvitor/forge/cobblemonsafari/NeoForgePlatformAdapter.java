package dev.telvitor.forge.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.platform.PlatformAdapter;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** NeoForge implementation of the platform seam. */
public class NeoForgePlatformAdapter implements PlatformAdapter {
    @Override
    public Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    /**
     * Every payload is registered as required, so a connected client always knows its type.
     */
    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Posts NeoForge's level events so their listeners hear about levels that common code loads or
     * unloads.
     */
    @Override
    public void fireLevelUnload(MinecraftServer server, ServerLevel level) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    @Override
    public void fireLevelLoad(MinecraftServer server, ServerLevel level) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    /**
     * NeoForge caches the server's level list; marking it dirty rebuilds it with the added or
     * removed levels.
     */
    @Override
    public void levelsChanged(MinecraftServer server) {
        server.markWorldsDirty();
    }
}
