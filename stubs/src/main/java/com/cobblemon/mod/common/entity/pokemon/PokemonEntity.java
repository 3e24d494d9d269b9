// Stand-in for the Pokémon mod's PokemonEntity: a Pokémon out in the world, carrying its Pokemon.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Mob {
    public static final EntityType<PokemonEntity> TYPE =
            EntityType.Builder.<PokemonEntity>of(PokemonEntity::new, MobCategory.CREATURE).sized(0.6F, 1.0F).build("pokemon");

    private Pokemon pokemon;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(TYPE, level);
        this.pokemon = pokemon;
    }

    private PokemonEntity(EntityType<PokemonEntity> type, Level level) {
        super(type, level);
        this.pokemon = new Pokemon();
    }

    public Pokemon getPokemon() { return pokemon; }

    @Override public float getBbWidth() { return super.getBbWidth() * pokemon.getScaleModifier(); }

    @Override public float getBbHeight() { return super.getBbHeight() * pokemon.getScaleModifier(); }

    @Override public Component getName() {
        return pokemon.getSpecies() == null ? super.getName() : pokemon.getSpecies().getTranslatedName();
    }
}
