// Stand-in for the Pokémon mod's PokemonSpawnDetail: a spawn entry of a Pokémon (its properties and level range).
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties

class PokemonSpawnDetail : SpawnDetail() {
    var pokemon: PokemonProperties = PokemonProperties()
    var levelRange: IntRange? = null
}
