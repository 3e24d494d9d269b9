// Stand-in for the Pokémon mod's Evolution: one way a species evolves, into the species its result names.
package com.cobblemon.mod.common.api.pokemon.evolution;

public record Evolution(String id, String result) {
}
