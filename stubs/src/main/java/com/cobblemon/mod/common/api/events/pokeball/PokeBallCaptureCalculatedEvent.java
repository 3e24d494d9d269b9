// Stand-in for the Pokémon mod's PokeBallCaptureCalculatedEvent: the shakes and outcome of a throw were calculated.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.entity.LivingEntity;

public record PokeBallCaptureCalculatedEvent(LivingEntity getThrower, PokemonEntity getPokemonEntity,
                                             EmptyPokeBallEntity getPokeBallEntity, CaptureContext getCaptureResult) {
}
