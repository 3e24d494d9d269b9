// Stand-in for Minecraft's WalkTarget: where a brain wants to walk, how fast, and how near is enough.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;

public record WalkTarget(BlockPos getTarget, float getSpeedModifier, int getCloseEnoughDist) {
}
