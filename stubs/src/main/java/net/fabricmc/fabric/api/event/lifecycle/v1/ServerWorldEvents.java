// Stand-in for Fabric API's ServerWorldEvents: a level loaded or unloaded.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerWorldEvents {
    public static final Event<Load> LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (server, level) -> { for (Load l : listeners) l.onWorldLoad(server, level); });
    public static final Event<Unload> UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (server, level) -> { for (Unload l : listeners) l.onWorldUnload(server, level); });

    private ServerWorldEvents() {}

    @FunctionalInterface public interface Load { void onWorldLoad(MinecraftServer server, ServerLevel level); }

    @FunctionalInterface public interface Unload { void onWorldUnload(MinecraftServer server, ServerLevel level); }
}
