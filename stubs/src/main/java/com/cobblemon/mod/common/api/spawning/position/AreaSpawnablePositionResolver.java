// Stand-in for the Pokémon mod's AreaSpawnablePositionResolver: every spawnable position of a zone, each block typed by the first calculator it fits.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.calculators.AreaSpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.spawner.Spawner;
import com.cobblemon.mod.common.api.spawning.spawner.SpawningZone;
import com.cobblemon.mod.common.api.spawning.spawner.SpawningZoneInput;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class AreaSpawnablePositionResolver {
    public List<AreaSpawnablePosition> resolve(Spawner spawner, List<AreaSpawnablePositionCalculator> calculators, SpawningZone zone) {
        SpawningZoneInput input = zone.input();
        ServerLevel world = input.world();
        List<AreaSpawnablePosition> positions = new ArrayList<>();
        for (int x = input.baseX(); x < input.baseX() + input.length(); x++) {
            for (int z = input.baseZ(); z < input.baseZ() + input.width(); z++) {
                for (int y = input.baseY(); y < input.baseY() + input.height(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!world.hasChunkAt(pos)) continue;
                    for (AreaSpawnablePositionCalculator calculator : calculators) {
                        if (allowed(spawner, world, pos, calculator) && calculator.fits(world, pos)) {
                            positions.add(new AreaSpawnablePosition(input.cause(), world, pos, calculator));
                            break;
                        }
                    }
                }
            }
        }
        return positions;
    }

    private static boolean allowed(Spawner spawner, ServerLevel world, BlockPos pos, AreaSpawnablePositionCalculator calculator) {
        for (SpawningInfluence influence : List.copyOf(spawner.getInfluences())) {
            if (!influence.isAllowedPosition(world, pos, calculator)) return false;
        }
        return true;
    }
}
