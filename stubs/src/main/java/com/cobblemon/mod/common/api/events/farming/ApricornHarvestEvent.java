// Stand-in for the Pokémon mod's ApricornHarvestEvent: a player harvested an apricorn.
package com.cobblemon.mod.common.api.events.farming;

import net.minecraft.server.level.ServerPlayer;

public record ApricornHarvestEvent(ServerPlayer getPlayer) {
}
