package dev.telvitor.common.scoremons.stats.handler;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokedex.CaughtCount;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokedex.SeenCount;

import dev.telvitor.common.scoremons.stats.ScoremonsStats;
import dev.telvitor.common.scoremons.stats.StatAwarder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The seen and registered Pokédex stats are snapshots of calculated national-dex figures: on
 * every Pokédex change the values are re-read rather than incremented.
 */
public final class PokedexStatHandler {

    /** Cobblemon's national dex. */
    private static final ResourceLocation NATIONAL_DEX = ResourceLocation.fromNamespaceAndPath("cobblemon", "national");

    private PokedexStatHandler() {}

    public static void register() {
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.subscribe(Priority.LOWEST, PokedexStatHandler::onDexChanged);
        // On data sync both stats are re-read in full. This keeps the snapshots aligned with the
        // saved Pokedex.
        CobblemonEvents.DATA_SYNCHRONIZED.subscribe(Priority.LOWEST, PokedexStatHandler::onJoin);
        CobblemonEvents.POKEMON_SCANNED.subscribe(Priority.LOWEST,
                e -> StatAwarder.award(e.getPlayer(), ScoremonsStats.POKEMON_SCANNED));
    }

    private static void onDexChanged(PokedexDataChangedEvent.Post event) {
        ServerPlayer player = StatAwarder.player(event.getPlayerUUID());
        // When no player is found for the UUID, nothing is set for this change.
        if (player == null) return;
        AbstractPokedexManager dex = event.getPokedexManager();
        // Seen is refreshed on every change. set overwrites the stat instead of adding to it, so
        // repeated events never double-count.
        StatAwarder.set(player, ScoremonsStats.POKEDEX_SEEN, dex.getDexCalculatedValue(NATIONAL_DEX, SeenCount.INSTANCE));
        // Registered is re-read only when the change marks the entry OWNED.
        if (event.getKnowledge() == PokedexEntryProgress.OWNED) {
            StatAwarder.set(player, ScoremonsStats.POKEMON_REGISTERED,
                    dex.getDexCalculatedValue(NATIONAL_DEX, CaughtCount.INSTANCE));
        }
    }

    /** Sets both Pokédex stats from the player's saved Pokédex once their data is synchronized. */
    private static void onJoin(ServerPlayer player) {
        // Reads the stored Pokedex by the player's getUUID value. Both stats are therefore
        // correct before any Pokedex change happens.
        AbstractPokedexManager dex = Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(player.getUUID());
        StatAwarder.set(player, ScoremonsStats.POKEDEX_SEEN, dex.getDexCalculatedValue(NATIONAL_DEX, SeenCount.INSTANCE));
        StatAwarder.set(player, ScoremonsStats.POKEMON_REGISTERED, dex.getDexCalculatedValue(NATIONAL_DEX, CaughtCount.INSTANCE));
    }
}
