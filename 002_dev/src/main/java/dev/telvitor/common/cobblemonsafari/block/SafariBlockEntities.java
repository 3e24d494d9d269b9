/*
 * Creates and registers the mod's three block entity types: gate, wall screen and banner. The
 * caller passes in a loader-specific factory and a registrar. register builds each type from its
 * block entity constructor and the blocks it may sit on, keeps it in a static field, and hands it
 * to the registrar under the matching block's id. The getters throw until register has run, so
 * blocks must be registered before block entity types.
 */
package dev.telvitor.common.cobblemonsafari.block;

import dev.telvitor.common.cobblemonsafari.decor.SafariBannerBlockEntity;
import dev.telvitor.common.cobblemonsafari.decor.SafariDecor;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The mod's block entity types. */
public final class SafariBlockEntities {

    private SafariBlockEntities() {}

    /** Creates a block entity type from the loader's constructor for the given blocks. */
    @FunctionalInterface
    public interface TypeFactory {
        /**
         * Returns a wildcard type, which register casts to the concrete block entity type.
         */
        BlockEntityType<?> create(
                BiFunction<BlockPos, BlockState, ? extends BlockEntity> constructor,
                Block... validBlocks);
    }

    /**
     * These three fields stay null until register assigns them, and the getters check for that.
     */
    private static BlockEntityType<SafariGateBlockEntity> safariGate;
    private static BlockEntityType<SafariWallScreenBlockEntity> safariWallScreen;
    private static BlockEntityType<SafariBannerBlockEntity> safariBanner;

    /**
     * Each cast assumes the factory builds a type around the constructor it was given.
     */
    @SuppressWarnings("unchecked")
    public static void register(TypeFactory factory, BiConsumer<ResourceLocation, BlockEntityType<?>> registrar) {
        // SafariBlocks.safariGate() throws unless SafariBlocks.register has already run, so this
        // call fixes the order.
        safariGate = (BlockEntityType<SafariGateBlockEntity>) factory.create(
                SafariGateBlockEntity::new, SafariBlocks.safariGate());
        registrar.accept(SafariBlocks.SAFARI_GATE_ID, safariGate);
        safariWallScreen = (BlockEntityType<SafariWallScreenBlockEntity>) factory.create(
                SafariWallScreenBlockEntity::new, SafariBlocks.safariWallScreen());
        registrar.accept(SafariBlocks.SAFARI_WALL_SCREEN_ID, safariWallScreen);
        // One type covers both the standing and the wall banner block.
        safariBanner = (BlockEntityType<SafariBannerBlockEntity>) factory.create(SafariBannerBlockEntity::new,
                SafariDecor.safariBanner(), SafariDecor.safariWallBanner());
        registrar.accept(SafariDecor.SAFARI_BANNER_ID, safariBanner);
    }

    /** The banner block entity type; throws until {@link #register} has run. */
    public static BlockEntityType<SafariBannerBlockEntity> safariBanner() {
        // A null field here means register never ran.
        if (safariBanner == null) {
            throw new IllegalStateException("SafariBlockEntities.register was never called");
        }
        return safariBanner;
    }

    /** The wall screen block entity type; throws until {@link #register} has run. */
    public static BlockEntityType<SafariWallScreenBlockEntity> safariWallScreen() {
        if (safariWallScreen == null) {
            throw new IllegalStateException("SafariBlockEntities.register was never called");
        }
        return safariWallScreen;
    }

    /** The gate block entity type; throws until {@link #register} has run. */
    public static BlockEntityType<SafariGateBlockEntity> safariGate() {
        if (safariGate == null) {
            throw new IllegalStateException("SafariBlockEntities.register was never called");
        }
        return safariGate;
    }
}
