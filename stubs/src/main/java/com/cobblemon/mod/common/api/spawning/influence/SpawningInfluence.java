// Stand-in for the Pokémon mod's SpawningInfluence: a hook on a spawner that may refuse positions and details, change weights and add details.
package com.cobblemon.mod.common.api.spawning.influence;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public interface SpawningInfluence {
    /** Whether a block may become a spawnable position of the calculator's type. */
    default boolean isAllowedPosition(ServerLevel world, BlockPos pos, SpawnablePositionCalculator<?, ?> calculator) { return true; }

    /** Whether the detail may spawn at the position. */
    default boolean affectSpawnable(SpawnDetail detail, SpawnablePosition position) { return true; }

    /** The detail's weight at the position, given the weight so far. */
    default float affectWeight(SpawnDetail detail, SpawnablePosition position, float weight) { return weight; }

    /** Details to add to the bucket's candidates at the position, or null. */
    default List<SpawnDetail> injectSpawns(String bucket, SpawnablePosition position) { return null; }
}
