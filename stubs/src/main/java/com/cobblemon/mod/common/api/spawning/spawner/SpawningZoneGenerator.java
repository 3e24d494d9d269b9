// Stand-in for the Pokémon mod's SpawningZoneGenerator: makes the zone a spawner resolves positions in.
package com.cobblemon.mod.common.api.spawning.spawner;

public class SpawningZoneGenerator {
    public SpawningZone generate(Spawner spawner, SpawningZoneInput input) { return new SpawningZone(input); }
}
