// Stand-in for the Pokémon mod's Spawner: something that spawns, with its influences and its cap per chunk.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;

import java.util.List;

public interface Spawner {
    String getName();

    List<SpawningInfluence> getInfluences();

    float getMaxPokemonPerChunk();

    void setMaxPokemonPerChunk(float max);
}
