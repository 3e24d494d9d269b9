// Stand-in for the Pokémon mod's CobblemonSpawnPools: the world spawn pool, from data/*/spawn_pool_world/*.json.
package com.cobblemon.mod.common.api.spawning;

import java.nio.file.Path;
import java.util.List;

public final class CobblemonSpawnPools {
    /** The world spawn pool; read from the classpath when first used, again (with the world's datapacks) by {@link #load}. */
    public static SpawnPool WORLD_SPAWN_POOL = SpawnPool.load("spawn_pool_world", List.of());

    private CobblemonSpawnPools() {}

    /** Reads the pool again from the classpath and the given datapack folders, as a data reload does. */
    public static void load(List<Path> datapackRoots) {
        WORLD_SPAWN_POOL = SpawnPool.load("spawn_pool_world", datapackRoots);
    }
}
