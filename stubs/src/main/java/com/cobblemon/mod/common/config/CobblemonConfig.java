// Stand-in for the Pokémon mod's CobblemonConfig: the caps on level and friendship.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    private int maxPokemonLevel = 100;
    private int maxPokemonFriendship = 255;

    public int getMaxPokemonLevel() { return maxPokemonLevel; }

    public int getMaxPokemonFriendship() { return maxPokemonFriendship; }
}
