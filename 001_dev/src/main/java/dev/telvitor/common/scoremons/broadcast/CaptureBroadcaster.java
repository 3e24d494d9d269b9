/*
 * Announces notable catches and fossil revivals to every player on the server. register subscribes
 * two listeners at the lowest priority. Each listener checks the Pokemon's rarity and the matching
 * config toggle, then builds a translated message. That message goes to the server's player list
 * as a system chat line.
 */
package dev.telvitor.common.scoremons.broadcast;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.scoremons.config.ConfigManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.MutableComponent;

/** Server-wide messages when someone catches or revives something notable. */
public final class CaptureBroadcaster {

    /**
     * A 24-bit RGB value passed to withColor, because this message's colour is not one of the
     * ChatFormatting constants.
     */
    private static final int SHINY_FOSSIL_COLOR = 0xC49E33;

    private CaptureBroadcaster() {}

    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, CaptureBroadcaster::onCaptured);
        CobblemonEvents.FOSSIL_REVIVED.subscribe(Priority.LOWEST, CaptureBroadcaster::onFossilRevived);
    }

    private static void onCaptured(PokemonCapturedEvent event) {
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        // The shiny and legendary checks are independent, so a shiny legendary sends two messages:
        // a gold one and a light purple one.
        if (pokemon.getShiny() && ConfigManager.shouldBroadcastShinyCaught()) {
            broadcast(player, "scoremons.message.shiny_caught", pokemon, ChatFormatting.GOLD);
        }
        // Legendary, mythical and Ultra Beast catches share one config toggle and one translation
        // key.
        if ((pokemon.isLegendary() || pokemon.isMythical() || pokemon.isUltraBeast())
                && ConfigManager.shouldBroadcastLegendaryCaught()) {
            broadcast(player, "scoremons.message.legendary_caught", pokemon, ChatFormatting.LIGHT_PURPLE);
        }
    }

    private static void onFossilRevived(FossilRevivedEvent event) {
        ServerPlayer player = event.getPlayer();
        // Revivals can arrive without a player. Returning here keeps the player.server lookup
        // below from running on null.
        if (player == null || !event.getPokemon().getShiny()) {
            return;
        }
        if (!ConfigManager.shouldBroadcastShinyFossilRevived()) {
            return;
        }
        MutableComponent message = message(player, "scoremons.message.shiny_fossil_revived", event.getPokemon())
                .withStyle(style -> style.withColor(SHINY_FOSSIL_COLOR));
        // Passing false sends the message to chat rather than the action bar.
        player.server.getPlayerList().broadcastSystemMessage(message, false);
    }

    private static void broadcast(ServerPlayer player, String key, Pokemon pokemon, ChatFormatting color) {
        player.server.getPlayerList().broadcastSystemMessage(message(player, key, pokemon).withStyle(color), false);
    }

    /**
     * The translation receives the player's display name as its first argument and the species'
     * translated name as its second.
     */
    private static MutableComponent message(ServerPlayer player, String key, Pokemon pokemon) {
        return Component.translatable(key,
                player.getName(),
                pokemon.getSpecies().getTranslatedName());
    }
}
