package dev.telvitor.common.cobblemonsafari.loan;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Lends and reclaims the Escape Rope each hunt starts with, when {@code escapeRope.enabled} is on.
 *
 * <p>A lent rope carries one custom-data marker, as a loaned ball does, so only the lent rope is
 * taken back and a rope the player got otherwise stays theirs.
 */
public final class EscapeRopes {
    private EscapeRopes() {}

    /** The custom-data key that marks a rope as lent. */
    public static final String MARKER_KEY = "cobblemon_safari:loaned_rope";

    /** What became of the rope at the start of a hunt. */
    public enum Lent {
        /** Nothing was lent: the rope is switched off, or the player already carries one. */
        NONE,
        /** The rope went into the inventory. */
        GIVEN,
        /** The inventory was full, so the rope was dropped at the player's feet. */
        DROPPED
    }

    /**
     * Hands the player one lent rope, unless the rope is switched off or they already carry one: the
     * shop sells no second rope either.
     */
    public static Lent lend(ServerPlayer player) {
        if (!SafariConfigManager.get().escapeRope.enabled || count(player) > 0) {
            return Lent.NONE;
        }

        ItemStack rope = new ItemStack(SafariItems.escapeRope());
        CustomData.update(DataComponents.CUSTOM_DATA, rope, tag -> tag.putBoolean(MARKER_KEY, true));
        // add takes the stack only when there is room for it.
        if (player.getInventory().add(rope)) {
            return Lent.GIVEN;
        }
        player.drop(rope, false);
        return Lent.DROPPED;
    }

    /**
     * Strips every lent rope still in the player's inventory and reports how many were taken.
     */
    public static int reclaim(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        int taken = 0;
        // Covers every slot the inventory reports, not just the hotbar and main grid.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!isLent(stack)) {
                continue;
            }
            taken += stack.getCount();
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    /** Every Escape Rope the player carries, lent or not. */
    public static int count(ServerPlayer player) {
        return player.getInventory().countItem(SafariItems.escapeRope());
    }

    private static boolean isLent(ItemStack stack) {
        return !stack.isEmpty()
                && stack.is(SafariItems.escapeRope())
                && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(MARKER_KEY);
    }
}
