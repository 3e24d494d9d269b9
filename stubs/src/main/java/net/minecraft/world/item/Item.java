// Stand-in for Minecraft's Item: an item kind with its stack size, rarity and use behaviour.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
    }

    @Override public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public Rarity rarity() { return rarity; }

    public String getDescriptionId() { return Util.makeDescriptionId("item", BuiltInRegistries.ITEM.getKey(this)); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getName(ItemStack stack) { return getDescription(); }

    /**
     * Always passes in this stub, unlike Minecraft, where a stack with a food component starts
     * being eaten when the player can eat.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    /** What a tooltip may look up (nothing here). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
