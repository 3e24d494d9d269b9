// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        /**
         * Makes its own renderers, while Minecraft's context shares the game's.
         */
        private final BlockRenderDispatcher blockRenderDispatcher = new BlockRenderDispatcher();
        private final ItemRenderer itemRenderer = new ItemRenderer();

        public BlockRenderDispatcher getBlockRenderDispatcher() { return blockRenderDispatcher; }

        public ItemRenderer getItemRenderer() { return itemRenderer; }
    }
}
