// Stand-in for the Pokémon mod's UncatchableProperty: the "uncatchable" keyword, which makes a Pokémon impossible to catch.
package com.cobblemon.mod.common.pokemon.properties

import com.cobblemon.mod.common.api.properties.CustomPokemonProperty
import com.cobblemon.mod.common.pokemon.Pokemon

object UncatchableProperty {
    fun uncatchable(): CustomPokemonProperty = Flag(false)

    fun catchable(): CustomPokemonProperty = Flag(true)

    private class Flag(val catchable: Boolean) : CustomPokemonProperty {
        override fun asString() = if (catchable) "catchable" else "uncatchable"
        override fun apply(pokemon: Pokemon) { pokemon.isUncatchable = !catchable }
        override fun matches(pokemon: Pokemon) = pokemon.isUncatchable == !catchable
    }
}
