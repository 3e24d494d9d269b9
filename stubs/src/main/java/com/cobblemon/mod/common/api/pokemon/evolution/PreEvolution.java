// Stand-in for the Pokémon mod's PreEvolution: the species (and form) a species evolves from.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

public final class PreEvolution {
    private final String speciesName;

    public PreEvolution(String speciesName) { this.speciesName = speciesName; }

    /** The species, looked up by name when asked; null when no species has that name. */
    public Species getSpecies() { return PokemonSpecies.getByName(speciesName); }

    public FormData getForm() {
        Species species = getSpecies();
        return species == null ? null : species.getStandardForm();
    }
}
