// Stand-in for the Pokémon mod's PokemonBehaviourFlag: states a Pokémon entity can be in.
package com.cobblemon.mod.common.entity.pokemon;

public enum PokemonBehaviourFlag {
    EXCITED, FLYING
}
