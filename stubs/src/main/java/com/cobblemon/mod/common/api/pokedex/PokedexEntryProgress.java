// Stand-in for the Pokémon mod's PokedexEntryProgress: how much a player knows of a species.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    NONE, ENCOUNTERED, OWNED
}
