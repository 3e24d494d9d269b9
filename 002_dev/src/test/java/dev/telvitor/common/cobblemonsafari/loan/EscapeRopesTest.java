/*
 * Checks how escape ropes are lent, counted and reclaimed on a bare server player. A player is
 * lent at most one rope. reclaim takes back only the lent rope, and a full inventory makes the
 * rope drop rather than be carried.
 */
package dev.telvitor.common.cobblemonsafari.loan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import dev.telvitor.common.cobblemonsafari.block.SafariBlocks;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EscapeRopesTest {

    @Test
    void aRopeIsLentOnceDroppedWhenTheInventoryIsFullAndReclaimed() {
        // Both registrations get callbacks that ignore each id, so the blocks and items are built
        // without a game registry.
        SafariBlocks.register((id, block) -> {});
        SafariItems.register((id, item) -> {});
        ServerPlayer player = new ServerPlayer(new MinecraftServer(), new GameProfile(UUID.randomUUID(), "Steve"));

        assertEquals(EscapeRopes.Lent.GIVEN, EscapeRopes.lend(player));
        // One rope at a time: a player who carries one is lent no other.
        assertEquals(EscapeRopes.Lent.NONE, EscapeRopes.lend(player));
        // A rope the player got otherwise is counted but not taken back.
        player.getInventory().add(new ItemStack(SafariItems.escapeRope()));
        // The count includes both the lent rope and the one added by hand, but reclaim removes
        // only the lent one.
        assertEquals(2, EscapeRopes.count(player));
        assertEquals(1, EscapeRopes.reclaim(player));
        assertEquals(1, EscapeRopes.count(player));

        ServerPlayer full = new ServerPlayer(new MinecraftServer(), new GameProfile(UUID.randomUUID(), "Alex"));
        // add returns false once no slot takes another stack of 64 barriers.
        while (full.getInventory().add(new ItemStack(Items.BARRIER, 64))) {
            // Filled to the last slot.
        }
        // The rope dropped rather than carried, so the count stays 0.
        assertEquals(EscapeRopes.Lent.DROPPED, EscapeRopes.lend(full));
        assertEquals(0, EscapeRopes.count(full));
    }
}
