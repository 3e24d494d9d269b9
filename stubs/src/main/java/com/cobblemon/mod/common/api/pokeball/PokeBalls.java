// Stand-in for the Pokémon mod's PokeBalls: the balls by id (one PokeBall per id).
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class PokeBalls {
    private static final Map<ResourceLocation, PokeBall> BY_ID = new ConcurrentHashMap<>();

    public static final PokeBall POKE_BALL = getPokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "poke_ball"));

    private PokeBalls() {}

    public static PokeBall getPokeBall(ResourceLocation id) { return BY_ID.computeIfAbsent(id, PokeBall::new); }
}
