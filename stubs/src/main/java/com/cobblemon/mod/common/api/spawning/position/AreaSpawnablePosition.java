// Stand-in for the Pokémon mod's AreaSpawnablePosition: a spawnable position found in an area around a spawner.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class AreaSpawnablePosition extends SpawnablePosition {
    public AreaSpawnablePosition(SpawnCause cause, ServerLevel world, BlockPos position, SpawnablePositionCalculator<?, ?> type) {
        super(cause, world, position, type);
    }
}
