package dev.telvitor.forge.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.event.SafariServerEvents;
import dev.telvitor.common.cobblemonsafari.loot.TicketLoot;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge event wiring. Gameplay bodies live in {@code common}'s {@link SafariServerEvents} /
 * {@link TicketLoot}; this is the NeoForge shell that forwards events and cancels them when the
 * common guards ask for it.
 */
public final class NeoForgeServerEvents {
    private NeoForgeServerEvents() {
    }

    /**
     * Forwards to common's onServerStarting; this event fires before the server's levels are
     * created.
     */
    static void onServerAboutToStart(ServerAboutToStartEvent event) {
        SafariServerEvents.onServerStarting(event.getServer());
    }

    static void onServerStarted(ServerStartedEvent event) {
        SafariServerEvents.onServerStarted(event.getServer());
    }

    /** Fires on join AND on {@code /reload} datapack sync; only a reload ({@code player == null})
     *  is forwarded. */
    static void onDatapackSync(OnDatapackSyncEvent event) {
        // A join sync is skipped here because joins already reach common through onPlayerLoggedIn.
        if (event.getPlayer() == null) {
            SafariServerEvents.onDataReload(event.getPlayerList().getServer());
        }
    }

    /** Adds the ticket loot pool to any table that {@link TicketLoot} provides one for. */
    static void onLootTableLoad(LootTableLoadEvent event) {
        // Tables with no ticket pool are left untouched; a fresh pool is built every time a table
        // loads.
        TicketLoot.poolFor(event.getName()).ifPresent(
                pool -> event.getTable().addPool(pool.build()));
    }

    /**
     * Post phase, so common runs once per tick after the server's own tick work.
     */
    static void onServerTick(ServerTickEvent.Post event) {
        SafariServerEvents.onServerTick(event.getServer());
    }

    static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Common expects a ServerPlayer, so any other entity in this event is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            SafariServerEvents.onPlayerJoin(player);
        }
    }

    /** Lowest-priority death hook for server players. */
    static void onLivingDeath(LivingDeathEvent event) {
        // Non-player deaths are never forwarded.
        if (event.getEntity() instanceof ServerPlayer player) {
            SafariServerEvents.onPlayerDeath(player);
        }
    }

    static void onRegisterCommands(RegisterCommandsEvent event) {
        SafariServerEvents.onRegisterCommands(event.getDispatcher());
    }

    /** Cancels incoming damage that the common damage guard rejects. */
    static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // A true result from the guard means reject, and cancelling drops the damage entirely.
        if (SafariServerEvents.onIncomingDamage(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
        }
    }

    /** Cancels block breaking that the common block-break guard rejects. */
    static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Cancelling leaves the block in place.
        if (SafariServerEvents.onBlockBreak(event.getPlayer(), event.getState())) {
            event.setCanceled(true);
        }
    }

    /** Block-place counterpart of {@link #onBlockBreak}, for placements made by players. */
    static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities also fire this event and are never blocked here.
        if (event.getEntity() instanceof Player player
                && SafariServerEvents.onBlockPlace(player, event.getPlacedBlock())) {
            event.setCanceled(true);
        }
    }

    /** Cancels item use that the common item-use guard rejects. */
    static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (SafariServerEvents.onItemUse(event.getEntity(), event.getItemStack())) {
            event.setCanceled(true);
            // A cancelled event otherwise reports PASS, which lets the interaction carry on to the
            // other hand; FAIL ends it.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /** Block-version of {@link #onRightClickItem}: cancels using an item on a block the common
     *  guard rejects. */
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The block state is read at the clicked position before the interaction applies.
        if (SafariServerEvents.onUseItemOnBlock(
                event.getEntity(), event.getItemStack(), event.getLevel().getBlockState(event.getPos()))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }
}
