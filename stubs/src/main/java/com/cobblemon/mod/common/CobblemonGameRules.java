// Stand-in for the Pokémon mod's game rules: doPokemonSpawning (whether spawners spawn).
package com.cobblemon.mod.common;

import net.minecraft.world.level.GameRules;

public final class CobblemonGameRules {
    public static GameRules.Key<GameRules.BooleanValue> DO_POKEMON_SPAWNING;

    private CobblemonGameRules() {}

    /** Registers the rules, as the mod does when it starts (once). */
    public static void register() {
        if (DO_POKEMON_SPAWNING == null) {
            DO_POKEMON_SPAWNING = GameRules.register("doPokemonSpawning", GameRules.Category.SPAWNING, GameRules.BooleanValue.create(true));
        }
    }
}
