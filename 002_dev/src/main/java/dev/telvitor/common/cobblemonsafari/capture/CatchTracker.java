package dev.telvitor.common.cobblemonsafari.capture;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.session.CatchRecord;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * Records each capture made inside the Safari world into the active session.
 *
 * Registered at {@link Priority#LOWEST} so it observes the captured Pokémon after all earlier handlers.
 */
public final class CatchTracker {

    private CatchTracker() {
    }

    public static void register() {
        // LOWEST priority means this runs after the other capture subscribers have had their turn.
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, CatchTracker::onCaptured);
    }

    private static void onCaptured(PokemonCapturedEvent event) {
        ServerPlayer player = event.getPlayer();
        // Captures outside the Safari dimension are never recorded.
        if (!SafariDimensions.isSafari(player.level())) {
            return;
        }

        Pokemon pokemon = event.getPokemon();
        Species species = pokemon.getSpecies();
        // The species is recorded by resource id and translation key, with the shiny flag.
        SafariSessionManager.recordCatch(player, new CatchRecord(
                species.getResourceIdentifier().toString(),
                species.getTranslationKey(),
                pokemon.getShiny()
        ));

        // Safari-only advancements hang off the same capture.
        SafariAdvancements.onCatch(player, pokemon, event.getPokeBallEntity());
    }
}
