// Stand-in for the Pokémon mod's CobblemonSounds: its sound events.
package com.cobblemon.mod.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class CobblemonSounds {
    public static final SoundEvent IMPACT_GROUND = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("cobblemon", "impact.ground"));

    private CobblemonSounds() {}
}
