// Stand-in for the Pokémon mod's Ability: a Pokémon's ability, by name.
package com.cobblemon.mod.common.api.abilities;

public record Ability(String getName) {
}
