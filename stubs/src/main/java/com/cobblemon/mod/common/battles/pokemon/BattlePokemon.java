// Stand-in for the Pokémon mod's BattlePokemon: a Pokémon in battle and its actor.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class BattlePokemon {
    private final BattleActor actor;
    private final Pokemon effectedPokemon;

    public BattlePokemon(BattleActor actor, Pokemon effectedPokemon) {
        this.actor = actor;
        this.effectedPokemon = effectedPokemon;
    }

    public BattleActor getActor() { return actor; }

    public Pokemon getEffectedPokemon() { return effectedPokemon; }

    public Pokemon getOriginalPokemon() { return effectedPokemon; }

    /** The Pokémon's entity in the world, or null when it has none. */
    public PokemonEntity getEntity() { return effectedPokemon.getEntity(); }
}
