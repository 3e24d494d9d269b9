/*
 * Starts the mod on NeoForge. The constructor hands common code its platform adapter first, then
 * attaches the registration listeners to the mod bus and the server-event forwarders from
 * NeoForgeServerEvents to the game bus. Client setup is added only when running on the client.
 */
package dev.telvitor.forge.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.forge.cobblemonsafari.client.NeoForgeClientSetup;
import dev.telvitor.forge.cobblemonsafari.network.NeoForgeSafariNetworking;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

/** NeoForge entry point. Shared logic lives in common; this initialises it and wires events. */
@Mod("cobblemon_safari")
public class CobblemonSafariNeoForge {
    public CobblemonSafariNeoForge(IEventBus modEventBus) {
        // Runs before any listener is attached, so the common side already has its NeoForge
        // adapter by the time any registration or game event reaches it.
        CobblemonSafari.init(new NeoForgePlatformAdapter());

        // Mod-bus listeners handle the loading phase: network setup, then registry entries for
        // worldgen and items.
        modEventBus.addListener(NeoForgeSafariNetworking::register);
        modEventBus.addListener(NeoForgeWorldgenRegistration::onRegister);
        modEventBus.addListener(NeoForgeItemRegistration::onRegister);

        // Game-bus listeners handle runtime server events. Each one uses the default priority
        // except the death handler.
        var bus = NeoForge.EVENT_BUS;
        bus.addListener(NeoForgeServerEvents::onServerAboutToStart);
        bus.addListener(NeoForgeServerEvents::onServerStarted);
        bus.addListener(NeoForgeServerEvents::onDatapackSync);
        bus.addListener(NeoForgeServerEvents::onLootTableLoad);
        bus.addListener(NeoForgeServerEvents::onServerTick);
        bus.addListener(NeoForgeServerEvents::onPlayerLoggedIn);
        // Lowest priority so the death handler runs after other listeners.
        bus.addListener(EventPriority.LOWEST, NeoForgeServerEvents::onLivingDeath);
        bus.addListener(NeoForgeServerEvents::onRegisterCommands);
        bus.addListener(NeoForgeServerEvents::onRightClickItem);
        bus.addListener(NeoForgeServerEvents::onIncomingDamage);
        bus.addListener(NeoForgeServerEvents::onBlockBreak);
        bus.addListener(NeoForgeServerEvents::onBlockPlace);
        bus.addListener(NeoForgeServerEvents::onRightClickBlock);

        // A dedicated server skips this branch, so the client setup classes are only loaded on the
        // client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForgeClientSetup.init(modEventBus);
        }
    }
}
