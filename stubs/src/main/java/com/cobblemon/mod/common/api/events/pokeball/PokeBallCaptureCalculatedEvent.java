// Stand-in for the Pokémon mod's PokeBallCaptureCalculatedEvent: a capture was calculated.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;

import net.minecraft.world.entity.LivingEntity;

public record PokeBallCaptureCalculatedEvent(LivingEntity getThrower, EmptyPokeBallEntity getPokeBallEntity,
                                             CaptureContext getCaptureResult) {
}
