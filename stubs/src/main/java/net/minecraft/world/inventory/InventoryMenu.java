// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen with its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final ItemStack[] craftSlots = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private final CraftingContainer craft = new CraftingContainer() {
        @Override public int getContainerSize() { return craftSlots.length; }

        @Override public ItemStack getItem(int slot) { return craftSlots[slot]; }

        @Override public void setItem(int slot, ItemStack stack) { craftSlots[slot] = stack; }
    };

    public CraftingContainer getCraftSlots() { return craft; }
}
