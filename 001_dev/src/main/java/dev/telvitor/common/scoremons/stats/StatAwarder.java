package dev.telvitor.common.scoremons.stats;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import dev.telvitor.common.scoremons.config.ConfigManager;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.server.MinecraftServer;

/** The single chokepoint that turns a Cobblemon event into a Minecraft statistics increment. */
public final class StatAwarder {

    private StatAwarder() {}

    /** Awards one point of a stat. */
    public static void award(ServerPlayer player, ResourceLocation stat) {
        award(player, stat, 1);
    }

    public static void award(ServerPlayer player, ResourceLocation stat, int amount) {
        // Zero and negative amounts are ignored, so award never lowers a stat; set is the only
        // path that can.
        if (player == null || amount <= 0 || ConfigManager.isStatDisabled(stat)) {
            return;
        }
        player.awardStat(Stats.CUSTOM.get(stat), amount);
    }

    /** Awards a stat to every player UUID on a {@link BattleActor}. */
    public static void awardActor(BattleActor actor, ResourceLocation stat) {
        MinecraftServer server = server();
        if (server == null) {
            return;
        }
        // A UUID that resolves to no player gives null, which award skips.
        for (UUID uuid : actor.getPlayerUUIDs()) {
            award(server.getPlayerList().getPlayer(uuid), stat);
        }
    }

    /**
     * Sets a stat to an absolute value: adds the difference when it grows, resets and re-adds when it shrinks.
     */
    public static void set(ServerPlayer player, ResourceLocation stat, int value) {
        if (player == null || ConfigManager.isStatDisabled(stat)) {
            return;
        }
        Stat<ResourceLocation> entry = Stats.CUSTOM.get(stat);
        // Example: current 5 and value 8 adds 3. Value 2 resets, then adds 2. Value 0 only resets.
        // Value 5 does nothing.
        int current = player.getStats().getValue(entry);
        if (value > current) {
            player.awardStat(entry, value - current);
        } else if (value < current) {
            player.resetStat(entry);
            // After a reset the stat is already zero, so nothing is added for a target of zero or
            // less.
            if (value > 0) {
                player.awardStat(entry, value);
            }
        }
    }

    public static ServerPlayer player(UUID uuid) {
        MinecraftServer server = server();
        // Returns null when the server is not available or the UUID is null. award and set accept
        // null and do nothing.
        return server != null && uuid != null ? server.getPlayerList().getPlayer(uuid) : null;
    }

    public static MinecraftServer server() {
        return Cobblemon.INSTANCE.getImplementation().server();
    }
}
