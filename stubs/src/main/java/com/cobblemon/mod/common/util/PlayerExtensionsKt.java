// Stand-in for the Pokémon mod's player extension functions (PlayerExtensions.kt): each player's spawner, giving items.
package com.cobblemon.mod.common.util;

import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PlayerExtensionsKt {
    private static final Map<UUID, PlayerSpawner> SPAWNERS = new ConcurrentHashMap<>();

    private PlayerExtensionsKt() {}

    /** The spawner that spawns around this player (the same one while the player object lives). */
    public static PlayerSpawner getSpawner(ServerPlayer player) {
        PlayerSpawner spawner = SPAWNERS.get(player.getUUID());
        if (spawner == null || spawner.getPlayer() != player) {
            spawner = new PlayerSpawner(player);
            SPAWNERS.put(player.getUUID(), spawner);
        }
        return spawner;
    }

    /** Puts the stack in the player's inventory; what does not fit is dropped at their feet. */
    public static void giveOrDropItemStack(Player player, ItemStack stack, boolean playSound) {
        if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }
}
