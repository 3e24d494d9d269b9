// Stand-in for the Pokémon mod's SpawningZone: the box a spawner resolves positions in.
package com.cobblemon.mod.common.api.spawning.spawner;

public record SpawningZone(SpawningZoneInput input) {
}
