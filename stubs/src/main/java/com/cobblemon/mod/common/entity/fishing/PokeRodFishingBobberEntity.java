// Stand-in for the Pokémon mod's PokeRodFishingBobberEntity: the bobber of a Poké Rod.
package com.cobblemon.mod.common.entity.fishing;

import net.minecraft.world.entity.projectile.FishingHook;

public class PokeRodFishingBobberEntity extends FishingHook {
}
