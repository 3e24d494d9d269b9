/*
 * Builds the wall screen and gate blocks, keeps each in a static field, and passes it to the
 * caller's registrar under its id. After that it has SafariDecor register its own blocks. The
 * getters throw until register has run, and SafariBlockEntities.register relies on them.
 */
package dev.telvitor.common.cobblemonsafari.block;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.decor.SafariDecor;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The mod's blocks. */
public final class SafariBlocks {

    private SafariBlocks() {}

    public static final ResourceLocation SAFARI_WALL_SCREEN_ID = CobblemonSafari.id("safari_wall_screen");
    public static final ResourceLocation SAFARI_GATE_ID = CobblemonSafari.id("safari_gate");

    /** The gate block's glow level. */
    private static final int GATE_LIGHT = 11;

    /**
     * A negative destroy time means players can never break the block.
     */
    private static final float UNBREAKABLE = -1.0F;
    /**
     * Large enough that no explosion can destroy the gate.
     */
    private static final float BLAST_PROOF = 3_600_000.0F;
    /** Hardness and blast resistance of the wall screen. */
    private static final float WALL_SCREEN_STRENGTH = 1.0F;

    private static Block safariWallScreen;
    private static Block safariGate;

    /**
     * Each field is assigned before its registrar call, so a getter already works while the
     * registrar runs.
     */
    public static void register(BiConsumer<ResourceLocation, Block> registrar) {
        safariWallScreen = new SafariWallScreenBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .sound(SoundType.WOOD)
                .strength(WALL_SCREEN_STRENGTH)
                .noOcclusion());
        registrar.accept(SAFARI_WALL_SCREEN_ID, safariWallScreen);
        // Gate properties: it glows at light level 11 in every state, entities walk through it, it
        // drops nothing, and pistons cannot move it.
        safariGate = new SafariGateBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.EMERALD)
                .sound(SoundType.GLASS)
                .strength(UNBREAKABLE, BLAST_PROOF)
                .lightLevel(state -> GATE_LIGHT)
                .noCollission()
                .noOcclusion()
                .noLootTable()
                .pushReaction(PushReaction.BLOCK));
        registrar.accept(SAFARI_GATE_ID, safariGate);
        // Decor blocks register last, with the same registrar.
        SafariDecor.registerBlocks(registrar);
    }

    /** The gate block; throws until {@link #register} has run. */
    public static Block safariGate() {
        // A null field here means register has not run yet.
        if (safariGate == null) {
            throw new IllegalStateException("SafariBlocks.register was never called");
        }
        return safariGate;
    }

    /** The wall screen block; throws until {@link #register} has run. */
    public static Block safariWallScreen() {
        if (safariWallScreen == null) {
            throw new IllegalStateException("SafariBlocks.register was never called");
        }
        return safariWallScreen;
    }
}
