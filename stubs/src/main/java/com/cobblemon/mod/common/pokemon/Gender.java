// Stand-in for the Pokémon mod's Gender.
package com.cobblemon.mod.common.pokemon;

public enum Gender {
    MALE, FEMALE, GENDERLESS
}
