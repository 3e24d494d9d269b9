package dev.telvitor.common.scoremons.stats.handler;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonNicknamedEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent;
import com.cobblemon.mod.common.api.item.HealingSource;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.scoremons.stats.ScoremonsStats;
import dev.telvitor.common.scoremons.stats.StatAwarder;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Level-ups, friendship, candies, hyper training, nicknames, healing, machine use and marks. */
public final class CareStatHandler {

    private CareStatHandler() {}

    public static void register() {
        CobblemonEvents.LEVEL_UP_EVENT.subscribe(Priority.LOWEST, CareStatHandler::onLevelUp);
        CobblemonEvents.FRIENDSHIP_UPDATED.subscribe(Priority.LOWEST, CareStatHandler::onFriendshipUpdated);
        CobblemonEvents.EXPERIENCE_CANDY_USE_POST.subscribe(Priority.LOWEST, CareStatHandler::onCandyUsed);
        // Hyper training credits the Pokemon's owner.
        CobblemonEvents.HYPER_TRAINED_IV_POST.subscribe(Priority.LOWEST,
                e -> StatAwarder.award(e.getPokemon().getOwnerPlayer(), ScoremonsStats.IVS_HYPER_TRAINED));
        CobblemonEvents.POKEMON_NICKNAMED.subscribe(Priority.LOWEST, CareStatHandler::onNicknamed);
        CobblemonEvents.POKEMON_HEALED.subscribe(Priority.LOWEST, CareStatHandler::onHealed);
    }

    private static void onLevelUp(LevelUpEvent event) {
        ServerPlayer owner = event.getPokemon().getOwnerPlayer();
        int oldLevel = event.getOldLevel();
        int newLevel = event.getNewLevel();
        // This awards the level difference, so one event going from level 5 to 8 adds 3.
        StatAwarder.award(owner, ScoremonsStats.LEVELS_GAINED, newLevel - oldLevel);
        int maxLevel = Cobblemon.INSTANCE.getConfig().getMaxPokemonLevel();
        // Only the crossing into the cap counts. With a cap of 100, going from 98 to 100 counts
        // once. A later event that starts at 100 adds nothing.
        if (oldLevel < maxLevel && newLevel >= maxLevel) {
            StatAwarder.award(owner, ScoremonsStats.POKEMON_MAX_LEVEL);
        }
    }

    /** Friendship moves both ways; only the upward crossing of the cap counts. */
    private static void onFriendshipUpdated(FriendshipUpdatedEvent event) {
        Pokemon pokemon = event.getPokemon();
        int maxFriendship = Cobblemon.INSTANCE.getConfig().getMaxPokemonFriendship();
        // Compares the Pokemon's current friendship with the incoming value. With a cap of 160,
        // going from 150 to 160 counts, while 160 to 160 or a drop does not.
        if (pokemon.getFriendship() < maxFriendship && event.getNewFriendship() >= maxFriendship) {
            StatAwarder.award(pokemon.getOwnerPlayer(), ScoremonsStats.POKEMON_MAX_FRIENDSHIP);
        }
    }

    /**
     * Rare Candies and Exp. Candies are counted separately; uses that gave no experience are
     * ignored.
     */
    private static void onCandyUsed(ExperienceCandyUseEvent.Post event) {
        // Uses that gave no experience return here and count toward neither candy stat.
        if (!event.wasExperienceGiven()) return;
        // Any candy item other than RARE_CANDY is counted as an Exp. Candy.
        StatAwarder.award(event.getPlayer(),
                event.getItem() == CobblemonItems.RARE_CANDY
                        ? ScoremonsStats.RARE_CANDIES_USED
                        : ScoremonsStats.EXP_CANDIES_USED);
    }

    /** A rename credits the renamer, not necessarily the owner; blank nicknames are ignored. */
    private static void onNicknamed(PokemonNicknamedEvent event) {
        if (event.isCanceled()) return;
        String nickname = event.getNicknameString();
        // Null and whitespace-only nicknames are not counted, so clearing a nickname earns
        // nothing.
        if (nickname != null && !nickname.isBlank()) {
            StatAwarder.award(event.getPlayer(), ScoremonsStats.POKEMON_NICKNAMED);
        }
    }

    /** Heals credit the owner; canceled and forced heals are not counted. */
    private static void onHealed(PokemonHealedEvent event) {
        // Forced heals are detected by identity with the singleton Force.INSTANCE.
        if (event.isCanceled() || event.getSource() == HealingSource.Force.INSTANCE) return;
        StatAwarder.award(event.getPokemon().getOwnerPlayer(), ScoremonsStats.HEALING_ITEMS_USED);
    }

    /** Credits the player who used a Healing Machine. */
    public static void onHealingMachineUsed(UUID user) {
        // The stat goes to whatever player StatAwarder.player returns for this UUID.
        StatAwarder.award(StatAwarder.player(user), ScoremonsStats.HEALING_MACHINE_USES);
    }

    /** Credits the owner when a mark is applied to a Pokemon. */
    public static void onMarkGiven(Pokemon pokemon, Mark mark) {
        if (pokemon.getMarks().contains(mark)) return; // no real state change — don't credit
        StatAwarder.award(pokemon.getOwnerPlayer(), ScoremonsStats.MARKS_OBTAINED);
    }
}
