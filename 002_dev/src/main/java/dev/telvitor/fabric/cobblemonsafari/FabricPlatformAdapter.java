package dev.telvitor.fabric.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.platform.PlatformAdapter;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** Fabric implementation of the platform seam. */
public class FabricPlatformAdapter implements PlatformAdapter {
    @Override
    public Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /**
     * Only sends to connections that can receive this payload type. Otherwise nothing is sent and
     * no error is raised.
     */
    @Override
    public void sendToPlayer(class_3222 player, class_8710 payload) {
        if (ServerPlayNetworking.canSend(player, payload.method_56479())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Re-fires Fabric's world events so their listeners hear about levels that common code loads
     * or unloads.
     */
    @Override
    public void fireLevelUnload(MinecraftServer server, class_3218 level) {
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, level);
    }

    @Override
    public void fireLevelLoad(MinecraftServer server, class_3218 level) {
        ServerWorldEvents.LOAD.invoker().onWorldLoad(server, level);
    }

    /**
     * Nothing to do on Fabric.
     */
    @Override
    public void levelsChanged(MinecraftServer server) {
    }
}
