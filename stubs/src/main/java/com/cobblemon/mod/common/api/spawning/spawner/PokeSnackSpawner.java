// Stand-in for the Pokémon mod's PokeSnackSpawner: the spawner of a placed Poké Snack, that lures Pokémon to it.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;

import java.util.ArrayList;
import java.util.List;

public class PokeSnackSpawner implements Spawner {
    private final String name;
    private final List<SpawningInfluence> influences = new ArrayList<>();
    private float maxPokemonPerChunk = Cobblemon.INSTANCE.getConfig().getPokemonPerChunk();

    public PokeSnackSpawner(String name) { this.name = name; }

    @Override public String getName() { return name; }

    @Override public List<SpawningInfluence> getInfluences() { return influences; }

    @Override public float getMaxPokemonPerChunk() { return maxPokemonPerChunk; }

    @Override public void setMaxPokemonPerChunk(float max) { this.maxPokemonPerChunk = max; }
}
