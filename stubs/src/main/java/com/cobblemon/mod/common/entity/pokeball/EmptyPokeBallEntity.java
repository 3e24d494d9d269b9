// Stand-in for the Pokémon mod's EmptyPokeBallEntity: a thrown Poké Ball of some kind.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.world.entity.projectile.Projectile;

public class EmptyPokeBallEntity extends Projectile {
    private final PokeBall pokeBall;

    public EmptyPokeBallEntity() { this(PokeBalls.POKE_BALL); }

    public EmptyPokeBallEntity(PokeBall pokeBall) { this.pokeBall = pokeBall; }

    public PokeBall getPokeBall() { return pokeBall; }
}
