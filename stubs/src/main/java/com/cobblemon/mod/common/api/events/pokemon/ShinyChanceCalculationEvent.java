// Stand-in for the Pokémon mod's ShinyChanceCalculationEvent: the shiny rate of a new Pokémon, through the listeners' modification functions.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function3;
import net.minecraft.server.level.ServerPlayer;

public class ShinyChanceCalculationEvent {
    private final float baseChance;
    private final Pokemon pokemon;
    private final List<Function3<Float, ServerPlayer, Pokemon, Float>> modifiers = new ArrayList<>();

    public ShinyChanceCalculationEvent(float baseChance, Pokemon pokemon) {
        this.baseChance = baseChance;
        this.pokemon = pokemon;
    }

    public float getBaseChance() { return baseChance; }

    public Pokemon getPokemon() { return pokemon; }

    /** Adds a function of (rate so far, player or null, Pokémon) to the new rate. */
    public void addModificationFunction(Function3<Float, ServerPlayer, Pokemon, Float> function) { modifiers.add(function); }

    /** The rate (1 in n) after every modification function, for the player (null when none). */
    public float calculate(ServerPlayer player) {
        float rate = baseChance;
        for (Function3<Float, ServerPlayer, Pokemon, Float> modifier : modifiers) rate = modifier.invoke(rate, player, pokemon);
        return rate;
    }
}
