// Stand-in for the Pokémon mod's PokemonHealedEvent: a Pokémon was healed.
package com.cobblemon.mod.common.api.events.pokemon.healing;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.api.item.HealingSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonHealedEvent extends Cancelable {
    private final Pokemon pokemon;
    private final int amount;
    private final HealingSource source;

    public PokemonHealedEvent(Pokemon pokemon, int amount, HealingSource source) {
        this.pokemon = pokemon;
        this.amount = amount;
        this.source = source;
    }

    public Pokemon getPokemon() { return pokemon; }

    public int getAmount() { return amount; }

    public HealingSource getSource() { return source; }
}
