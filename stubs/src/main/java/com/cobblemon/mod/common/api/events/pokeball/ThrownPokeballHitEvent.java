// Stand-in for the Pokémon mod's ThrownPokeballHitEvent: a thrown ball hit a Pokémon; cancelling stops the capture.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

public class ThrownPokeballHitEvent extends Cancelable {
    private final EmptyPokeBallEntity pokeBall;
    private final PokemonEntity pokemon;

    public ThrownPokeballHitEvent(EmptyPokeBallEntity pokeBall, PokemonEntity pokemon) {
        this.pokeBall = pokeBall;
        this.pokemon = pokemon;
    }

    public EmptyPokeBallEntity getPokeBall() { return pokeBall; }

    public PokemonEntity getPokemon() { return pokemon; }
}
