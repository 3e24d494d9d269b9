/*
 * Creates the Safari banner blocks, floor and wall, and the coat rack block, then their items,
 * passing each to a registrar supplied by the caller. registerBlocks must run before registerItems
 * and before the two banner accessors, which throw IllegalStateException until the block fields
 * are set. The blocks are kept in static fields and the items in an internal list, in registration
 * order, that items() exposes read-only. One item places both banner blocks, so the wall banner
 * has no item of its own.
 */
package dev.telvitor.common.cobblemonsafari.decor;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** Les blocs et items de décoration du Safari. */
public final class SafariDecor {
    /**
     * The banner item is registered under this same id as the floor block.
     */
    public static final ResourceLocation SAFARI_BANNER_ID =
        CobblemonSafari.id("safari_banner");
    public static final ResourceLocation SAFARI_WALL_BANNER_ID =
        CobblemonSafari.id("safari_wall_banner");
    public static final ResourceLocation COAT_RACK_ID =
        CobblemonSafari.id("coat_rack");

    private static final float BANNER_STRENGTH = 1.0f;
    private static final int BANNER_STACK_SIZE = 16;

    private static final float COAT_RACK_STRENGTH = 1.5f;

    /**
     * These stay null until registerBlocks assigns them.
     */
    private static Block safariBanner;
    private static Block safariWallBanner;
    private static Block coatRack;

    /** Les items enregistrés, dans l'ordre d'enregistrement. */
    private static final List<Item> ITEMS = new ArrayList<>();

    private SafariDecor() {}

    public static void registerBlocks(BiConsumer<ResourceLocation, Block> registrar) {
        // bannerProperties() returns a fresh Properties on each call, so the two banners share
        // settings without sharing a builder.
        safariBanner = new SafariBannerBlock(bannerProperties());
        registrar.accept(SAFARI_BANNER_ID, safariBanner);

        // La version murale lâche le même butin que la bannière au sol.
        safariWallBanner = new SafariWallBannerBlock(
            bannerProperties().dropsLike(safariBanner)
        );
        // Must come after the floor banner is assigned, because dropsLike needs that block.
        registrar.accept(SAFARI_WALL_BANNER_ID, safariWallBanner);

        // Unlike the banners, the coat rack keeps collision; noOcclusion only stops it from hiding
        // the faces of neighbouring blocks.
        coatRack =
            new CoatRackBlock(
                BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .sound(SoundType.WOOD)
                    .strength(COAT_RACK_STRENGTH)
                    .noOcclusion()
                    .ignitedByLava()
            );
        registrar.accept(COAT_RACK_ID, coatRack);
    }

    /**
     * noCollission lets entities pass through both banners.
     */
    private static BlockBehaviour.Properties bannerProperties() {
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD)
            .sound(SoundType.WOOD)
            .strength(BANNER_STRENGTH)
            .noCollission()
            .ignitedByLava();
    }

    /** La bannière posée au sol. */
    public static Block safariBanner() {
        if (safariBanner == null) {
            throw new IllegalStateException("SafariDecor.registerBlocks was never called");
        }
        return safariBanner;
    }

    /** La bannière posée au mur. */
    public static Block safariWallBanner() {
        if (safariWallBanner == null) {
            throw new IllegalStateException("SafariDecor.registerBlocks was never called");
        }
        return safariWallBanner;
    }

    public static void registerItems(
        BiConsumer<ResourceLocation, Item> registrar
    ) {
        // registerBlocks assigns the floor banner first, so a null here shows it never ran.
        if (safariBanner == null) {
            throw new IllegalStateException(
                "SafariDecor.registerBlocks was never called"
            );
        }
        // Clearing first means a second call replaces the list instead of listing each item twice.
        ITEMS.clear();

        // Un seul item pose la bannière au sol ou au mur.
        StandingAndWallBlockItem item = new StandingAndWallBlockItem(
            safariBanner,
            safariWallBanner,
            new Item.Properties().stacksTo(BANNER_STACK_SIZE),
            Direction.DOWN
        );
        registrar.accept(SAFARI_BANNER_ID, item);
        ITEMS.add(item);

        // The coat rack gets a plain BlockItem with default properties, so it keeps the normal
        // stack size.
        plainItem(registrar, COAT_RACK_ID, coatRack);
    }

    private static void plainItem(
        BiConsumer<ResourceLocation, Item> registrar,
        ResourceLocation id,
        Block block
    ) {
        Item item = new BlockItem(block, new Item.Properties());
        registrar.accept(id, item);
        ITEMS.add(item);
    }

    /** Les items du mobilier, en lecture seule. */
    public static List<Item> items() {
        // This is a view: it shows items added later but cannot be modified by callers.
        return Collections.unmodifiableList(ITEMS);
    }
}
