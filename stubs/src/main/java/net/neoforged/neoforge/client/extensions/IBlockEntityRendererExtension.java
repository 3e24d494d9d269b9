// Stand-in for NeoForge's IBlockEntityRendererExtension: the box a block entity renderer is culled by.
package net.neoforged.neoforge.client.extensions;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public interface IBlockEntityRendererExtension<T extends BlockEntity> {
    AABB getRenderBoundingBox(T blockEntity);
}
