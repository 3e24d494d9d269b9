// Stand-in for the Pokémon mod's PokemonPropertyExtractor: copies one trait of a Pokémon into properties.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.function.BiConsumer;

public final class PokemonPropertyExtractor {
    public static final PokemonPropertyExtractor SPECIES = new PokemonPropertyExtractor((p, props) -> props.setSpecies(p.getSpecies().getResourceIdentifier().toString()));
    public static final PokemonPropertyExtractor FORM = new PokemonPropertyExtractor((p, props) -> props.setForm(p.getForm().formOnlyShowdownId()));
    public static final PokemonPropertyExtractor SHINY = new PokemonPropertyExtractor((p, props) -> props.setShiny(p.getShiny()));
    public static final PokemonPropertyExtractor ASPECTS = new PokemonPropertyExtractor((p, props) -> props.getAspects().addAll(p.getAspects()));
    public static final PokemonPropertyExtractor GENDER = new PokemonPropertyExtractor((p, props) -> props.setGender(p.getGender()));
    public static final PokemonPropertyExtractor LEVEL = new PokemonPropertyExtractor((p, props) -> props.setLevel(p.getLevel()));

    private final BiConsumer<Pokemon, PokemonProperties> extract;

    private PokemonPropertyExtractor(BiConsumer<Pokemon, PokemonProperties> extract) { this.extract = extract; }

    public void extract(Pokemon pokemon, PokemonProperties properties) { extract.accept(pokemon, properties); }
}
