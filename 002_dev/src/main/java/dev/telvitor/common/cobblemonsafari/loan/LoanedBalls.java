package dev.telvitor.common.cobblemonsafari.loan;

import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Lends and reclaims the {@code balls.loan} starter balls.
 *
 * <p>A loaned ball is an ordinary ball item carrying one custom-data marker, which is how it is told
 * apart from a ball the player owns.
 */
public final class LoanedBalls {
    private LoanedBalls() {}

    /** The custom-data key that marks a stack as loaned. */
    public static final String MARKER_KEY = "cobblemon_safari:loaned";

    /** True for a stack that is a loaner. */
    public static boolean isLoaned(ItemStack stack) {
        // An empty stack is never a loaner, whatever custom data it carries.
        return !stack.isEmpty()
                && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(MARKER_KEY);
    }

    /**
     * Hands the player {@code count} freshly loaned balls, split into full stacks. Returns how many
     * were granted, or 0 when no ball item is configured, the count is not positive, or the configured
     * ball id does not resolve; the last case is reported to the log.
     */
    public static int lend(Player player, int count) {
        ResourceLocation ballId = SafariConfigManager.loanedBallItem();
        if (ballId == null || count <= 0) {
            return 0;
        }

        Item item = BuiltInRegistries.ITEM.get(ballId);
        // The item registry returns air rather than null for an unknown id, so an unresolved id
        // shows up as air.
        if (item == Items.AIR) {
            CobblemonSafari.LOGGER.error("balls.loan.ballItem '{}' is not a known item; no ball was lent", ballId);
            return 0;
        }

        int remaining = count;
        while (remaining > 0) {
            ItemStack stack = new ItemStack(item);
            // Splits the loan into stacks no larger than the item allows. For example, 40 balls of
            // an item that stacks to 16 arrive as 16, 16 and 8.
            int taken = Math.min(remaining, stack.getMaxStackSize());
            stack.setCount(taken);
            // Every split stack gets the marker, so each one is recognised by isLoaned and
            // reclaimed.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(MARKER_KEY, true));
            PlayerExtensionsKt.giveOrDropItemStack(player, stack, true);
            remaining -= taken;
        }
        // Reports the full requested count, because the loop hands out all of it.
        return count;
    }

    /**
     * Strips every loaner still in the player's inventory and reports how many were taken.
     */
    public static int reclaim(Player player) {
        Inventory inventory = player.getInventory();
        int taken = 0;
        // Covers every slot the inventory reports, not just the hotbar and main grid.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!isLoaned(stack)) {
                continue;
            }
            // The count is read before the slot is cleared.
            taken += stack.getCount();
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }
}
