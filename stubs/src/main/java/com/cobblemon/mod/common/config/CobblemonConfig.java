// Stand-in for the Pokémon mod's CobblemonConfig: the caps on level and friendship, the shiny rate and the spawning settings.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    private int maxPokemonLevel = 100;
    private int maxPokemonFriendship = 255;
    private float pokemonPerChunk = 1F;
    private int maximumSpawningZoneDistanceFromPlayer = 64;
    private float shinyRate = 8192F;

    public int getMaxPokemonLevel() { return maxPokemonLevel; }

    public int getMaxPokemonFriendship() { return maxPokemonFriendship; }

    /** A new Pokémon is shiny one time in this many (before the shiny chance listeners). */
    public float getShinyRate() { return shinyRate; }

    /** How many wild Pokémon a chunk holds before spawners stop adding to it. */
    public float getPokemonPerChunk() { return pokemonPerChunk; }

    /** How far from a player (in blocks) its spawner looks for places to spawn. */
    public float getMaximumSpawningZoneDistanceFromPlayer() { return maximumSpawningZoneDistanceFromPlayer; }
}
