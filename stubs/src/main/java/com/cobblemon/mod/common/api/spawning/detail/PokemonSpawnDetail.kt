// Stand-in for the Pokémon mod's PokemonSpawnDetail: a spawn entry of a Pokémon (its properties and level range).
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.api.spawning.selection.SpawnSelectionData

class PokemonSpawnDetail : SpawnDetail() {
    var pokemon: PokemonProperties = PokemonProperties()
    var levelRange: IntRange? = null

    override fun choose(position: SpawnablePosition, bucket: String, selectionData: SpawnSelectionData): SpawnAction<*> =
        PokemonSpawnAction(position, this)
}
