// Stand-in for the Pokémon mod's main object: its implementation, config, player data, storage and spawning machinery.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePositionResolver
import com.cobblemon.mod.common.api.spawning.spawner.SpawningZoneGenerator
import com.cobblemon.mod.common.api.storage.PokemonStoreManager
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager
import com.cobblemon.mod.common.config.CobblemonConfig

object Cobblemon {
    var implementation: CobblemonImplementation = CobblemonImplementation { null }
    val config = CobblemonConfig()
    val playerDataManager = PlayerInstancedDataStoreManager()
    val storage = PokemonStoreManager()
    val spawningZoneGenerator = SpawningZoneGenerator()
    val areaSpawnablePositionResolver = AreaSpawnablePositionResolver()
}
