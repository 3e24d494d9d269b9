// Stand-in for the Pokémon mod's EmptyPokeBallEntity: a thrown Poké Ball.
package com.cobblemon.mod.common.entity.pokeball;

import net.minecraft.world.entity.projectile.Projectile;

public class EmptyPokeBallEntity extends Projectile {
}
