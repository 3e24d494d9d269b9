// Stand-in for Minecraft's LootItem: an entry giving one stack of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;

public class LootItem extends LootPoolEntryContainer {
    private final ItemLike item;

    private LootItem(ItemLike item) { this.item = item; }

    /**
     * Minecraft's builder also sets weight, quality, conditions and functions; this one takes
     * none.
     */
    public static LootPoolEntryContainer.Builder<?> lootTableItem(ItemLike item) {
        return new Single(item);
    }

    @Override public void createItemStack(Consumer<ItemStack> output, LootContext context) { output.accept(new ItemStack(item)); }

    private static final class Single extends LootPoolEntryContainer.Builder<Single> {
        private final ItemLike item;

        Single(ItemLike item) { this.item = item; }

        @Override public LootPoolEntryContainer build() { return new LootItem(item); }
    }
}
