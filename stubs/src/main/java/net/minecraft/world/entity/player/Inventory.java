// Stand-in for Minecraft's Inventory: a player's 36 main slots, armour and offhand.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    private final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    /**
     * A slot past the offhand throws here, while the game returns an empty stack.
     */
    @Override public ItemStack getItem(int slot) {
        if (slot < items.size()) return items.get(slot);
        slot -= items.size();
        if (slot < armor.size()) return armor.get(slot);
        return offhand.get(slot - armor.size());
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else if (slot - items.size() < armor.size()) armor.set(slot - items.size(), stack);
        else offhand.set(slot - items.size() - armor.size(), stack);
    }

    public ItemStack getSelected() { return items.get(selected); }

    /** Each tick every carried stack's item ticks in its slot (the main slots, then armour and offhand). */
    public void tick() {
        // The combined index goes to inventoryTick here, while the game passes each stack's index
        // within its own section.
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, player.level(), player, slot, slot == selected);
        }
    }

    /** Merges into matching stacks, then empty slots; what does not fit stays on the stack. True when all fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Only main slots merge here, in order, while the game tries the selected slot and the
        // offhand first.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** The stacks, as the player's saved data keeps them: slot, item id, count and custom data (the component the mods set). */
    public ListTag save(ListTag list) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (stack.isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            // Armour and offhand are saved as slots 36 to 40 here, not the game's 100 to 103 and
            // 150.
            tag.putByte("Slot", (byte) slot);
            tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            tag.putInt("count", stack.getCount());
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data != null) {
                CompoundTag components = new CompoundTag();
                components.put("minecraft:custom_data", data.copyTag());
                tag.put("components", components);
            }
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        // Slots absent from the list keep their stacks here, while the game clears the inventory
        // first.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count"));
            CompoundTag components = tag.getCompound("components");
            if (components.contains("minecraft:custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(components.getCompound("minecraft:custom_data")));
            setItem(tag.getByte("Slot") & 255, stack);
        }
    }

    /** Removes up to max matching items (max 0 only counts, -1 removes all); returns how many matched or were removed. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> match, int max, Container crafting) {
        // The crafting container is ignored here, while the game counts and clears it too.
        int done = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty() || !match.test(stack)) continue;
            int take = max < 0 ? stack.getCount() : Math.min(max - done, stack.getCount());
            done += max == 0 ? stack.getCount() : take;
            if (max != 0) {
                stack.shrink(take);
                if (stack.isEmpty()) setItem(i, ItemStack.EMPTY);
                if (max > 0 && done >= max) break;
            }
        }
        return done;
    }
}
