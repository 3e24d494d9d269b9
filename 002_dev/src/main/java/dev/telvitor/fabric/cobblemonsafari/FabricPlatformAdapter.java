/*
 * Supplies Fabric services to the common code: the loader's config directory, payload sending that
 * skips clients unable to receive, and direct firing of Fabric's world load and unload events.
 */
package dev.telvitor.fabric.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.platform.PlatformAdapter;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;

/** Fabric implementation of the platform seam. */
public class FabricPlatformAdapter implements PlatformAdapter {
    @Override
    public Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /**
     * Sends only when the player's client has registered a receiver for this payload's type;
     * otherwise the payload is dropped without error.
     */
    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Invokes every listener registered on Fabric's world unload event, as if the server had
     * unloaded this level.
     */
    @Override
    public void fireLevelUnload(MinecraftServer server, ServerLevel level) {
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, level);
    }

    @Override
    public void fireLevelLoad(MinecraftServer server, ServerLevel level) {
        ServerWorldEvents.LOAD.invoker().onWorldLoad(server, level);
    }

    /**
     * Has an empty body, so calls here have no effect on Fabric.
     */
    @Override
    public void levelsChanged(MinecraftServer server) {
    }
}
