package dev.telvitor.common.cobblemonsafari.item;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.decor.SafariDecor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The mod's creative tab: the safari ticket, the escape rope, the gate, the wall screen and the decor
 * blocks.
 */
public final class SafariCreativeTab {

    public static final ResourceLocation ID = CobblemonSafari.id("cobblemon_safari");
    public static final String TITLE_KEY = "itemGroup.cobblemon_safari";

    private SafariCreativeTab() {
    }

    /**
     * Finishes the tab from its bare builder: title, icon and contents.
     */
    public static CreativeModeTab build(CreativeModeTab.Builder builder) {
        // The icon is built lazily, when the tab is shown, so SafariItems must be registered by
        // then or the getter throws.
        return builder
                .title(Component.translatable(TITLE_KEY))
                .icon(() -> new ItemStack(SafariItems.safariTicket()))
                .displayItems((parameters, output) -> {
                    // items() is rebuilt on every fill; its order is the order in the tab.
                    for (Item item : items()) {
                        output.accept(item);
                    }
                })
                .build();
    }

    /**
     * The items the tab holds, in the order they appear in it.
     */
    public static List<Item> items() {
        // A fresh list each call, so a caller changing it leaves the tab untouched.
        List<Item> items = new ArrayList<>();
        // Each getter throws IllegalStateException until SafariItems.register has run.
        items.add(SafariItems.safariTicket());
        items.add(SafariItems.escapeRope());
        items.add(SafariItems.safariGate());
        items.add(SafariItems.safariWallScreen());
        // The decor blocks, after the functional items.
        items.addAll(SafariDecor.items());
        return items;
    }
}
