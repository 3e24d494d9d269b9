package dev.telvitor.common.cobblemonsafari.capture;

import com.cobblemon.mod.common.item.PokeBallItem;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Pure decisions on Poke Ball identity and the inclusive ball allowlist.
 */
public final class BallRules {
    private BallRules() {}

    /** The Poke Ball type this stack wraps, or null when it is not a ball. */
    @Nullable
    public static ResourceLocation ballId(ItemStack stack) {
        // Non-ball items yield null, which callers read as "not a ball", never as "barred".
        return stack.getItem() instanceof PokeBallItem ballItem ? ballItem.getPokeBall().getName() : null;
    }

    /**
     * Exact id match only. An empty allowlist permits no ball at all.
     */
    public static boolean isAllowed(ResourceLocation ballId, Set<ResourceLocation> allowed) {
        return allowed.contains(ballId);
    }

    /** Whether the player carries at least one ball the allowlist permits. */
    public static boolean carriesAllowed(Player player, Set<ResourceLocation> allowed) {
        Inventory inventory = player.getInventory();
        // Walks every slot the inventory reports, not just the hotbar, and stops at the first
        // permitted ball.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ResourceLocation id = ballId(inventory.getItem(slot));
            if (id != null && allowed.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
