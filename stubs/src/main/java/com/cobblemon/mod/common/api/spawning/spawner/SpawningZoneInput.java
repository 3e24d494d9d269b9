// Stand-in for the Pokémon mod's SpawningZoneInput: the box (corner and size) of a level that a spawner looks at.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.spawning.SpawnCause;

import net.minecraft.server.level.ServerLevel;

public record SpawningZoneInput(SpawnCause cause, ServerLevel world, int baseX, int baseY, int baseZ,
                                int length, int height, int width) {
}
