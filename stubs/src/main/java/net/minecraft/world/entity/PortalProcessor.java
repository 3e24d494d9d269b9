// Stand-in for Minecraft's PortalProcessor: the portal an entity waits in, and where it entered it.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Portal;

public record PortalProcessor(Portal portal, BlockPos entryPosition) {
    public boolean isSamePortal(Portal other) { return portal == other; }
}
