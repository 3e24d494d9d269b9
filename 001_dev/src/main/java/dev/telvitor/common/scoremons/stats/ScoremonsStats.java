/*
 * Defines the ids of the mod's custom statistics, each built by id inside the scoremons namespace.
 * ALL gathers them so createStatEntries can make the vanilla Stat object for every id in one pass.
 * The awarding code elsewhere looks up these same ids through Stats.CUSTOM.
 */
package dev.telvitor.common.scoremons.stats;

import dev.telvitor.common.scoremons.ScoremonsCommon;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;

/**
 * Every custom statistic the mod tracks, under the {@code scoremons} namespace. Each one is a vanilla custom stat.
 */
public final class ScoremonsStats {

    /**
     * id reads ScoremonsCommon.STAT_NAMESPACE, a compile-time constant. It is inlined, so these
     * initialisers do not depend on ScoremonsCommon having been set up.
     */
    public static final ResourceLocation BATTLE_WON = id("battle_won");
    public static final ResourceLocation BATTLE_LOSE = id("battle_lose");
    public static final ResourceLocation NPC_BATTLES_WON = id("npc_battles_won");
    public static final ResourceLocation NPC_BATTLES_LOST = id("npc_battles_lost");
    public static final ResourceLocation WILD_BATTLES_LOST = id("wild_battles_lost");
    public static final ResourceLocation POKEMON_KNOCKED_OUT = id("pokemon_knocked_out");
    public static final ResourceLocation POKEMON_FAINTED = id("pokemon_fainted");
    public static final ResourceLocation MEGA_EVOLUTIONS = id("mega_evolutions");
    public static final ResourceLocation TERASTALLIZATIONS = id("terastallizations");
    public static final ResourceLocation Z_MOVES_USED = id("z_moves_used");
    public static final ResourceLocation FORME_CHANGES = id("forme_changes");

    public static final ResourceLocation LEGENDARY_CAUGHT = id("legendary_caught");
    public static final ResourceLocation MYTHICAL_CAUGHT = id("mythical_caught");
    public static final ResourceLocation ULTRA_BEASTS_CAUGHT = id("ultra_beasts_caught");
    public static final ResourceLocation CRITICAL_CAPTURES = id("critical_captures");
    public static final ResourceLocation POKEBALL_THROWN = id("pokeball_thrown");
    public static final ResourceLocation POKEMON_REEL = id("pokemon_reel");

    public static final ResourceLocation POKEMON_REGISTERED = id("pokemon_registered");
    public static final ResourceLocation POKEDEX_SEEN = id("pokedex_seen");
    public static final ResourceLocation POKEMON_SCANNED = id("pokemon_scanned");

    public static final ResourceLocation LEVELS_GAINED = id("levels_gained");
    public static final ResourceLocation POKEMON_MAX_LEVEL = id("pokemon_max_level");
    public static final ResourceLocation POKEMON_MAX_FRIENDSHIP = id("pokemon_max_friendship");
    public static final ResourceLocation RARE_CANDIES_USED = id("rare_candies_used");
    public static final ResourceLocation EXP_CANDIES_USED = id("exp_candies_used");
    public static final ResourceLocation IVS_HYPER_TRAINED = id("ivs_hyper_trained");

    public static final ResourceLocation POKEMON_NICKNAMED = id("pokemon_nicknamed");
    public static final ResourceLocation MARKS_OBTAINED = id("marks_obtained");

    public static final ResourceLocation HEALING_MACHINE_USES = id("healing_machine_uses");
    public static final ResourceLocation HEALING_ITEMS_USED = id("healing_items_used");
    public static final ResourceLocation APRICORNS_HARVESTED = id("apricorns_harvested");
    public static final ResourceLocation BERRIES_HARVESTED = id("berries_harvested");

    /**
     * Holds all 32 constants. It must stay declared after them: static fields start in order, and
     * an earlier ALL would pass nulls to List.of, which throws. A constant left out of this list
     * gets no entry from createStatEntries.
     */
    public static final List<ResourceLocation> ALL = List.of(
            BATTLE_WON, BATTLE_LOSE, NPC_BATTLES_WON, NPC_BATTLES_LOST, WILD_BATTLES_LOST,
            POKEMON_KNOCKED_OUT, POKEMON_FAINTED, MEGA_EVOLUTIONS, TERASTALLIZATIONS,
            Z_MOVES_USED, FORME_CHANGES, LEGENDARY_CAUGHT, MYTHICAL_CAUGHT, ULTRA_BEASTS_CAUGHT,
            CRITICAL_CAPTURES, POKEBALL_THROWN, POKEMON_REEL, POKEMON_REGISTERED, POKEDEX_SEEN,
            POKEMON_SCANNED, LEVELS_GAINED, POKEMON_MAX_LEVEL, POKEMON_MAX_FRIENDSHIP,
            RARE_CANDIES_USED, EXP_CANDIES_USED, IVS_HYPER_TRAINED, POKEMON_NICKNAMED,
            MARKS_OBTAINED, HEALING_MACHINE_USES, HEALING_ITEMS_USED, APRICORNS_HARVESTED,
            BERRIES_HARVESTED);

    private ScoremonsStats() {}

    /**
     * Creates the custom stat entry for every statistic.
     */
    public static void createStatEntries() {
        for (ResourceLocation stat : ALL) {
            // The return value is discarded. The call is made only so that Stats.CUSTOM creates
            // and caches the Stat for this id.
            Stats.CUSTOM.get(stat);
        }
    }

    private static ResourceLocation id(String path) {
        // For example, id("battle_won") gives scoremons:battle_won. Paths must stay lowercase
        // resource path characters, or the ResourceLocation factory rejects them.
        return ResourceLocation.fromNamespaceAndPath(ScoremonsCommon.STAT_NAMESPACE, path);
    }
}
