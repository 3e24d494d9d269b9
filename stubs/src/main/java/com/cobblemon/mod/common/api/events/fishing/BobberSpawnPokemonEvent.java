// Stand-in for the Pokémon mod's BobberSpawnPokemonEvent: a fishing bite brought up a Pokémon.
package com.cobblemon.mod.common.api.events.fishing;

import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.item.ItemStack;

public final class BobberSpawnPokemonEvent {
    private BobberSpawnPokemonEvent() {}

    /** After the Pokémon came out of the water; the bait is the rod's bait (empty when none). */
    public record Post(PokeRodFishingBobberEntity getBobber, ItemStack getBait, PokemonEntity getPokemon) {
    }
}
