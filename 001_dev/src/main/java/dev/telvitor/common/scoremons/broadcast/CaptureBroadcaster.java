package dev.telvitor.common.scoremons.broadcast;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.scoremons.config.ConfigManager;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/** Server-wide messages when someone catches or revives something notable. */
public final class CaptureBroadcaster {

    /**
     * Plain RGB value, applied as a custom style color instead of a fixed formatting color.
     */
    private static final int SHINY_FOSSIL_COLOR = 0xC49E33;

    private CaptureBroadcaster() {}

    public static void register() {
        // Both listeners subscribe at LOWEST priority, so they run after other subscribers of the
        // same events.
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, CaptureBroadcaster::onCaptured);
        CobblemonEvents.FOSSIL_REVIVED.subscribe(Priority.LOWEST, CaptureBroadcaster::onFossilRevived);
    }

    private static void onCaptured(PokemonCapturedEvent event) {
        class_3222 player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        if (pokemon.getShiny() && ConfigManager.shouldBroadcastShinyCaught()) {
            broadcast(player, "scoremons.message.shiny_caught", pokemon, class_124.field_1065);
        }
        // This check does not depend on the shiny check, so a shiny legendary sends both messages.
        if ((pokemon.isLegendary() || pokemon.isMythical() || pokemon.isUltraBeast())
                && ConfigManager.shouldBroadcastLegendaryCaught()) {
            broadcast(player, "scoremons.message.legendary_caught", pokemon, class_124.field_1076);
        }
    }

    private static void onFossilRevived(FossilRevivedEvent event) {
        class_3222 player = event.getPlayer();
        // A revive with no player is skipped, since the message needs a name to show.
        if (player == null || !event.getPokemon().getShiny()) {
            return;
        }
        if (!ConfigManager.shouldBroadcastShinyFossilRevived()) {
            return;
        }
        // The shiny fossil message uses the custom color, unlike the capture messages.
        class_5250 message = message(player, "scoremons.message.shiny_fossil_revived", event.getPokemon())
                .method_27694(style -> style.method_36139(SHINY_FOSSIL_COLOR));
        player.field_13995.method_3760().method_43514(message, false);
    }

    private static void broadcast(class_3222 player, String key, Pokemon pokemon, class_124 color) {
        player.field_13995.method_3760().method_43514(message(player, key, pokemon).method_27692(color), false);
    }

    /**
     * Arguments are the player's name then the species name, in that order for the translation
     * placeholders.
     */
    private static class_5250 message(class_3222 player, String key, Pokemon pokemon) {
        return class_2561.method_43469(key,
                player.method_5477(),
                pokemon.getSpecies().getTranslatedName());
    }
}
