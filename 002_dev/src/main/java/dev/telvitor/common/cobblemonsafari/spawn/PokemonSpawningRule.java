package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the {@code doPokemonSpawning} gamerule: when it is disabled, the
 * Safari's native spawns stay silent, like in a vanilla world.
 */
public final class PokemonSpawningRule {

    /**
     * Looked up by name at runtime, so the rule does not have to exist.
     */
    private static final String RULE_NAME = "doPokemonSpawning";

    /** Resolved once per process: gamerules are global, not per world. */
    @Nullable
    private static GameRules.Key<GameRules.BooleanValue> key;
    /**
     * Set before the search, so the lookup and the warning happen at most once, even when the rule
     * is missing.
     */
    private static boolean looked;

    private PokemonSpawningRule() {
    }

    /**
     * {@code true} when the rule does not exist or is enabled; only an
     * explicit {@code false} blocks the Safari's spawns.
     */
    public static boolean allowed(MinecraftServer server) {
        GameRules.Key<GameRules.BooleanValue> rule = key();
        // A missing rule allows spawning.
        return rule == null || server.getGameRules().getBoolean(rule);
    }

    @Nullable
    private static synchronized GameRules.Key<GameRules.BooleanValue> key() {
        // Synchronized so concurrent first callers don't both run the lookup.
        if (!looked) {
            looked = true;
            // Only boolean rules reach visitBoolean; other rule types are skipped.
            GameRules.visitGameRuleTypes(new GameRules.GameRuleTypeVisitor() {
                @Override
                public void visitBoolean(GameRules.Key<GameRules.BooleanValue> rule,
                                         GameRules.Type<GameRules.BooleanValue> type) {
                    if (RULE_NAME.equals(rule.getId())) {
                        key = rule;
                    }
                }
            });
            if (key == null) {
                CobblemonSafari.LOGGER.warn(
                        "Gamerule {} not found: the Safari spawns Pokémon whatever the gamerules say",
                        RULE_NAME);
            }
        }
        return key;
    }
}
