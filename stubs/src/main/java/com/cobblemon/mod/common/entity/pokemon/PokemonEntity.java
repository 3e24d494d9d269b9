// Stand-in for the Pokémon mod's PokemonEntity: a Pokémon out in the world, carrying its Pokemon, its battle, flags and riding.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.riding.behaviour.RidingController;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Mob {
    public static final EntityType<PokemonEntity> TYPE =
            EntityType.Builder.<PokemonEntity>of(PokemonEntity::new, MobCategory.CREATURE).sized(0.6F, 1.0F).build("pokemon");
    private static final EntityDataAccessor<Boolean> UNBATTLEABLE = new EntityDataAccessor<>(100);

    private Pokemon pokemon;
    private UUID battleId;
    private final Set<PokemonBehaviourFlag> behaviourFlags = EnumSet.noneOf(PokemonBehaviourFlag.class);
    private RidingController ridingController;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(TYPE, level);
        this.pokemon = pokemon;
        pokemon.setEntity(this);
    }

    private PokemonEntity(EntityType<PokemonEntity> type, Level level) {
        super(type, level);
        this.pokemon = new Pokemon();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(UNBATTLEABLE, false);
    }

    /** Whether players may start a battle with it. */
    public static EntityDataAccessor<Boolean> getUNBATTLEABLE() { return UNBATTLEABLE; }

    public Pokemon getPokemon() { return pokemon; }

    /** The battle it is in, or null. */
    public UUID getBattleId() { return battleId; }

    public void setBattleId(UUID battleId) { this.battleId = battleId; }

    /** Busy: in a battle, or being captured or evolved (here: in a battle). */
    public boolean isBusy() { return battleId != null; }

    public void setBehaviourFlag(PokemonBehaviourFlag flag, boolean on) {
        if (on) behaviourFlags.add(flag);
        else behaviourFlags.remove(flag);
    }

    /** The controller of its riding behaviours, or null when it cannot be ridden. */
    public RidingController getRidingController() {
        if (ridingController == null && pokemon.getRiding().getBehaviours() != null) {
            ridingController = new RidingController(pokemon.getRiding().getBehaviours());
        }
        return ridingController;
    }

    @Override public float getBbWidth() { return super.getBbWidth() * pokemon.getScaleModifier(); }

    @Override public float getBbHeight() { return super.getBbHeight() * pokemon.getScaleModifier(); }

    @Override public Component getName() {
        return pokemon.getSpecies() == null ? super.getName() : pokemon.getSpecies().getTranslatedName();
    }
}
