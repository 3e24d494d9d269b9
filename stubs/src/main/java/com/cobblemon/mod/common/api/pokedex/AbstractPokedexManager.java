// Stand-in for the Pokémon mod's AbstractPokedexManager: a player's knowledge per species.
package com.cobblemon.mod.common.api.pokedex;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractPokedexManager {
    protected final Map<ResourceLocation, PokedexEntryProgress> entries = new LinkedHashMap<>();

    public PokedexEntryProgress getKnowledge(ResourceLocation species) {
        return entries.getOrDefault(species, PokedexEntryProgress.NONE);
    }

    /** Raises the knowledge of a species; knowledge never goes down. */
    public void encounter(ResourceLocation species, PokedexEntryProgress progress) {
        if (progress.compareTo(getKnowledge(species)) > 0) entries.put(species, progress);
    }

    /** The national dex holds every species, so every entry counts. */
    public <T> T getDexCalculatedValue(ResourceLocation dex, PokedexValueCalculator<T> calculator) {
        return calculator.calculate(entries.values());
    }
}
