/*
 * Uses the shared banner drawing unchanged. It adds NeoForge's renderer extension so culling
 * relies on the banner's own bounds, which come from the shared renderer.
 */
package dev.telvitor.forge.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.client.banner.SafariBannerRenderer;
import dev.telvitor.common.cobblemonsafari.decor.SafariBannerBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.IBlockEntityRendererExtension;

/**
 * NeoForge banner renderer — the shared banner drawing plus the render bounding box NeoForge
 * uses for culling.
 */
public class NeoForgeSafariBannerRenderer extends SafariBannerRenderer
        implements IBlockEntityRendererExtension<SafariBannerBlockEntity> {

    public NeoForgeSafariBannerRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * Replaces the extension's default box with bannerBounds. NeoForge tests this box against the
     * view to decide whether to render the banner at all.
     */
    @Override
    public AABB getRenderBoundingBox(SafariBannerBlockEntity blockEntity) {
        return bannerBounds(blockEntity);
    }
}
