// Stand-in for the Pokémon mod's RidingBehaviourSettings: the behaviour (by key) a mount uses for one riding style.
package com.cobblemon.mod.common.api.riding.behaviour;

import net.minecraft.resources.ResourceLocation;

public record RidingBehaviourSettings(ResourceLocation getKey) {
}
