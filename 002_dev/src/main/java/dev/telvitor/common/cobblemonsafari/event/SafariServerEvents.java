/*
 * Routes the loader's server lifecycle, tick, player and interaction events to the safari systems.
 * Server start resets their static state and then rebuilds it from the current world, while a data
 * reload only invalidates caches. Every tick runs the systems in a fixed order, starting with any
 * players queued in JOINED. The boolean handlers return true to cancel the event and chain their
 * guards with short-circuit OR, so once one check blocks, the later checks are not consulted.
 */
package dev.telvitor.common.cobblemonsafari.event;

import com.mojang.brigadier.CommandDispatcher;

import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.battle.FishingBattleGuard;
import dev.telvitor.common.cobblemonsafari.bounty.SafariBounties;
import dev.telvitor.common.cobblemonsafari.capture.CaptureGuard;
import dev.telvitor.common.cobblemonsafari.capture.FishedTracker;
import dev.telvitor.common.cobblemonsafari.capture.SafariFlee;
import dev.telvitor.common.cobblemonsafari.capture.ThrowTracker;
import dev.telvitor.common.cobblemonsafari.command.SafariCommands;
import dev.telvitor.common.cobblemonsafari.dex.SafariDex;
import dev.telvitor.common.cobblemonsafari.gate.GateResidents;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.park.SafariBorder;
import dev.telvitor.common.cobblemonsafari.protection.SafariProtection;
import dev.telvitor.common.cobblemonsafari.reset.LiveReset;
import dev.telvitor.common.cobblemonsafari.reset.SafariMapReset;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.spawn.EggSpecies;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedSpawner;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedSync;
import dev.telvitor.common.cobblemonsafari.spawn.SafariHappenings;
import dev.telvitor.common.cobblemonsafari.spawn.SafariHappeningsInfluence;
import dev.telvitor.common.cobblemonsafari.spawn.SafariSpawnBoost;
import dev.telvitor.common.cobblemonsafari.spawn.SafariSpawnFilter;
import dev.telvitor.common.cobblemonsafari.spawn.SpecialSpawnCounter;
import dev.telvitor.common.cobblemonsafari.spawn.Swarm;
import dev.telvitor.common.cobblemonsafari.spawn.SwarmSpawner;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;
import dev.telvitor.common.cobblemonsafari.structure.RestHousePrebuilder;
import dev.telvitor.common.cobblemonsafari.structure.RestHouseStaff;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.teleport.RestHouseTravel;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The shared body behind the loader server events. The platform entrypoints convert and
 * forward to these methods.
 */
public final class SafariServerEvents {

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private SafariServerEvents() {
    }

    /** Forward server start-up to the map reset. */
    public static void onServerStarting(MinecraftServer server) {
        // Only the map reset needs to act before the server has fully started; every other system
        // waits for onServerStarted.
        SafariMapReset.onServerStarting(server);
    }

    /** Drop cross-session state, then re-derive from this world. */
    public static void onServerStarted(MinecraftServer server) {
        // invalidate runs before attach, so the rotation is bound to this server without anything
        // cached from a previous one.
        FeaturedRotation.invalidate();
        FeaturedRotation.attach(server);
        FeaturedSync.reset();
        SafariBounties.reset();
        ThrowTracker.reset();
        FishedTracker.reset();
        FishingBattleGuard.reset();
        SafariDex.reset();
        SafariFlee.reset();
        SafariHappenings.reset();
        SafariHappeningsInfluence.clear();
        SwarmSpawner.reset();
        SafariSpawnBoost.reset();
        SpecialSpawnCounter.reset();
        RestHouseTravel.reset();
        RestHousePrebuilder.reset();
        // The border is applied before the house record is checked against the current map salt.
        SafariBorder.apply(server);
        // Forget recorded houses when the map salt has changed.
        SafariWorldState.get(server).forgetHousesIfMapChanged(SafariMapReset.salt());
        // Reset and prepare follow the salt check, so preparation sees a house record already
        // cleared for a changed map.
        RestHouses.reset();
        RestHouses.prepare(server);
        // The live reset is reset last, after the rest-house systems it pauses during ticks.
        LiveReset.reset();
    }

    /** Drop caches derived from reloadable data. */
    public static void onDataReload(MinecraftServer server) {
        // Unlike onServerStarted, nothing is re-attached here; the invalidated caches are left to
        // be rebuilt later.
        FeaturedRotation.invalidate();
        SafariSpawnFilter.invalidate();
        SafariHappeningsInfluence.clear();
        Swarm.invalidateSpawnData();
        EggSpecies.invalidate();
    }

    /** The once-per-server-tick ordering of every system's tick. */
    public static void onServerTick(MinecraftServer server) {
        // Runs first, so players queued on the previous tick are settled before the session
        // manager and the other systems tick.
        settleJoinedPlayers(server);
        SafariSessionManager.tick(server);
        FeaturedSpawner.tick(server);
        SpecialSpawnCounter.tick(server);
        FeaturedSync.tick(server);
        SafariDex.tick(server);
        SafariFlee.tick(server);
        SafariHappenings.tick(server);
        SwarmSpawner.tick(server);
        SafariBounties.tick(server);
        SafariSpawnBoost.tick(server);
        // Rest-house work pauses while a live reset is closing.
        if (!LiveReset.isClosing()) {
            RestHouses.tick(server);
            RestHouseStaff.tick(server);
            RestHousePrebuilder.tick(server);
        }
        // Travel and the live reset keep ticking while a reset is closing; only the three
        // rest-house systems above are paused.
        RestHouseTravel.tick(server);
        LiveReset.tick(server);
    }

    /**
     * Sync data and stats are sent at once, while session settling and the map reset's join
     * handling wait for the next tick.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        SafariSessionManager.onPlayerJoin(player);
        FeaturedSync.sendTo(player);
        SafariBounties.sendTo(player);
        SafariNetwork.sendStats(player);
        SafariDex.sendTo(player);
        SafariStatistics.catchUp(player);
        SafariAdvancements.onJoin(player);
        // Settled on the next server tick, not right here.
        JOINED.add(player.getUUID());
    }

    /** Players who joined since the last tick, waiting to be settled. */
    private static final Set<UUID> JOINED = new LinkedHashSet<>();

    /**
     * Each queued player is handled once, in join order, because the LinkedHashSet keeps insertion
     * order and ignores a second join before the next tick.
     */
    private static void settleJoinedPlayers(MinecraftServer server) {
        if (JOINED.isEmpty()) {
            return;
        }
        // The set is copied and cleared before the loop, so any id added while settling stays
        // queued for the next tick and the set is never changed during its own iteration.
        List<UUID> joined = new ArrayList<>(JOINED);
        JOINED.clear();
        for (UUID id : joined) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // A player who left before this tick is not found; the id has already been cleared, so
            // that player is dropped rather than retried.
            if (player == null) {
                continue;
            }
            // The session is settled before the map reset handles the join.
            SafariSessionManager.settleJoined(player);
            SafariMapReset.onPlayerJoin(player);
        }
    }

    public static void onPlayerDeath(ServerPlayer player) {
        SafariSessionManager.onPlayerDeath(player);
    }

    public static void onRegisterCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        SafariCommands.register(dispatcher);
    }

    /** Whether using the held stack is blocked by the capture guard or the zone protection. */
    public static boolean onItemUse(Player player, ItemStack stack) {
        // When the capture guard blocks, zone protection is not checked at all.
        return CaptureGuard.shouldBlockUse(player, stack)
                || SafariProtection.shouldBlockItemUse(player, stack);
    }

    /**
     * Like the other boolean handlers, true means the break is cancelled.
     */
    public static boolean onBlockBreak(Player player, BlockState state) {
        return SafariProtection.shouldBlockBreak(player, state);
    }

    public static boolean onBlockPlace(Player player, BlockState placed) {
        return SafariProtection.shouldBlockPlace(player, placed);
    }

    public static boolean onUseItemOnBlock(Player player, ItemStack stack, BlockState clicked) {
        return SafariProtection.shouldBlockUseOn(player, stack, clicked);
    }

    /** Whether incoming damage is cancelled; a blocked hit on a gate resident is reported to the advancements. */
    public static boolean onIncomingDamage(LivingEntity entity, DamageSource source) {
        // The gate resident check comes first, so a cancelled hit on a resident is reported to the
        // advancements once and then returns without reaching the other guards.
        if (GateResidents.shouldCancelDamage(entity, source)) {
            SafariAdvancements.onGateResidentHit(source);
            return true;
        }
        // The remaining guards are checked in this order, and the first one that cancels ends the
        // chain.
        return SafariProtection.shouldCancelDamage(entity, source)
                || RestHouseStaff.shouldCancelDamage(entity, source)
                || RestHouseTravel.shouldCancelDamage(entity, source);
    }
}
