// Stand-in for Minecraft's Portal: a block an entity stands in to travel, after a wait.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;

public interface Portal {
    default int getPortalTransitionTime(ServerLevel level, Entity entity) { return 0; }

    /** Where the entity goes once the wait is over; null keeps it where it is. */
    DimensionTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos);

    default Transition getLocalTransition() { return Transition.NONE; }

    /** What the waiting player sees. */
    enum Transition { CONFUSION, NONE }
}
