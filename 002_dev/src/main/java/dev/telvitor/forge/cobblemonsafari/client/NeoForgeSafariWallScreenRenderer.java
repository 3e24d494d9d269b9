/*
 * Uses the board drawing from SafariWallScreenRenderer unchanged. It implements NeoForge's
 * renderer extension so visibility culling uses the screen's own bounds instead of the extension's
 * default box.
 */
package dev.telvitor.forge.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.block.SafariWallScreenBlockEntity;
import dev.telvitor.common.cobblemonsafari.client.board.SafariWallScreenRenderer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.IBlockEntityRendererExtension;

/**
 * NeoForge board renderer — identical drawing to {@link SafariWallScreenRenderer}, plus the
 * render bounding box NeoForge uses for culling.
 */
public class NeoForgeSafariWallScreenRenderer extends SafariWallScreenRenderer
        implements IBlockEntityRendererExtension<SafariWallScreenBlockEntity> {

    public NeoForgeSafariWallScreenRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * Delegates to screenBounds from the shared renderer. NeoForge skips rendering the screen when
     * this box is out of view, so this box sets when the board is drawn.
     */
    @Override
    public AABB getRenderBoundingBox(SafariWallScreenBlockEntity blockEntity) {
        return screenBounds(blockEntity);
    }
}
