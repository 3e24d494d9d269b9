// Stand-in for the Pokémon mod's PokemonCatchRateEvent: the catch rate of a throw, which listeners may change.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.entity.LivingEntity;

public class PokemonCatchRateEvent {
    private final LivingEntity thrower;
    private final EmptyPokeBallEntity pokeBallEntity;
    private final PokemonEntity pokemonEntity;
    private float catchRate;

    public PokemonCatchRateEvent(LivingEntity thrower, EmptyPokeBallEntity pokeBallEntity, PokemonEntity pokemonEntity, float catchRate) {
        this.thrower = thrower;
        this.pokeBallEntity = pokeBallEntity;
        this.pokemonEntity = pokemonEntity;
        this.catchRate = catchRate;
    }

    public LivingEntity getThrower() { return thrower; }

    public EmptyPokeBallEntity getPokeBallEntity() { return pokeBallEntity; }

    public PokemonEntity getPokemonEntity() { return pokemonEntity; }

    public float getCatchRate() { return catchRate; }

    public void setCatchRate(float catchRate) { this.catchRate = catchRate; }
}
