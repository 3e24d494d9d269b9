// Stand-in for the Pokémon mod's ExperienceCandyUseEvent: a player used an experience candy.
package com.cobblemon.mod.common.api.events.pokemon.interaction;

import com.cobblemon.mod.common.item.CandyItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public final class ExperienceCandyUseEvent {
    private ExperienceCandyUseEvent() {}

    public record Post(ServerPlayer getPlayer, Pokemon getPokemon, CandyItem getItem, int getExperienceGiven) {
        public boolean wasExperienceGiven() { return getExperienceGiven > 0; }
    }
}
