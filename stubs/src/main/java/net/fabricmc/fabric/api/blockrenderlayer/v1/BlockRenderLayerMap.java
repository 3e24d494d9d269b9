// Stand-in for Fabric API's BlockRenderLayerMap: the render layer of each block not on the default one.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;

public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    private final Map<Block, RenderType> layers = new HashMap<>();

    private BlockRenderLayerMap() {}

    public void putBlock(Block block, RenderType layer) { layers.put(block, layer); }
}
