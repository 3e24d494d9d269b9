package dev.telvitor.common.cobblemonsafari.item;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.block.SafariBlocks;
import dev.telvitor.common.cobblemonsafari.decor.SafariDecor;
import dev.telvitor.common.cobblemonsafari.egg.SafariEggItem;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Registration point for everything the mod adds as an item, including the item forms of the blocks
 * from {@link SafariBlocks}.
 */
public final class SafariItems {

    public static final ResourceLocation SAFARI_TICKET_ID = CobblemonSafari.id("safari_ticket");

    /**
     * Stack size of a ticket.
     */
    private static final int TICKET_STACK_SIZE = 16;

    /**
     * Null until register runs; the getters below refuse to return it before then.
     */
    private static Item safariTicket;

    private SafariItems() {
    }

    /** The safari wall screen's item form (registered under {@code SafariBlocks.SAFARI_WALL_SCREEN_ID}). */
    private static Item safariWallScreen;

    /** The safari gate's item form (registered under {@code SafariBlocks.SAFARI_GATE_ID}). */
    private static Item safariGate;

    /**
     * Creates every item and hands it to the registrar.
     */
    public static void register(BiConsumer<ResourceLocation, Item> registrar) {
        // Every field is assigned here and nowhere else; the accessors depend on it.
        safariTicket = new SafariTicketItem(new Item.Properties()
                .stacksTo(TICKET_STACK_SIZE)
                .rarity(Rarity.UNCOMMON));
        registrar.accept(SAFARI_TICKET_ID, safariTicket);

        // Block items, registered alongside the rest so creative tabs can collect them.
        safariWallScreen = new BlockItem(SafariBlocks.safariWallScreen(), new Item.Properties());
        // The item is registered under the block's own id, so block and item share one name.
        registrar.accept(SafariBlocks.SAFARI_WALL_SCREEN_ID, safariWallScreen);
        safariGate = new BlockItem(SafariBlocks.safariGate(), new Item.Properties().rarity(Rarity.EPIC));
        registrar.accept(SafariBlocks.SAFARI_GATE_ID, safariGate);

        // One rope per slot.
        escapeRope = new SafariEscapeRopeItem(new Item.Properties().stacksTo(1));
        registrar.accept(ESCAPE_ROPE_ID, escapeRope);

        // One egg per slot: each keeps its own hatch progress.
        safariEgg = new SafariEggItem(new Item.Properties().stacksTo(1));
        registrar.accept(SAFARI_EGG_ID, safariEgg);

        // Decor items are registered last, after the mod's own items.
        SafariDecor.registerItems(registrar);
    }

    /** The escape rope's id. */
    public static final ResourceLocation ESCAPE_ROPE_ID = CobblemonSafari.id("safari_escape_rope");
    /** The escape rope's {@link Item}. */
    private static Item escapeRope;

    /** The escape rope (registered via {@link SafariItems#register}). */
    public static Item escapeRope() {
        // This fails fast rather than handing out a null item that would break later.
        if (escapeRope == null) {
            throw new IllegalStateException("SafariItems.register was never called");
        }
        return escapeRope;
    }

    /** The nest egg's id. */
    public static final ResourceLocation SAFARI_EGG_ID = CobblemonSafari.id("safari_egg");
    /** The nest egg's {@link Item}. */
    private static Item safariEgg;

    /** The egg taken from a nest (registered via {@link SafariItems#register}). */
    public static Item safariEgg() {
        if (safariEgg == null) {
            throw new IllegalStateException("SafariItems.register was never called");
        }
        return safariEgg;
    }

    /** The safari gate's item form. */
    public static Item safariGate() {
        if (safariGate == null) {
            throw new IllegalStateException("SafariItems.register was never called");
        }
        return safariGate;
    }

    /** The safari wall screen's item form. */
    public static Item safariWallScreen() {
        if (safariWallScreen == null) {
            throw new IllegalStateException("SafariItems.register was never called");
        }
        return safariWallScreen;
    }

    public static Item safariTicket() {
        if (safariTicket == null) {
            throw new IllegalStateException("SafariItems.register was never called");
        }
        return safariTicket;
    }


}
