// Stand-in for the Pokémon mod's CobblemonEvents: the events it fires, each with its listeners.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.battles.FormeChangeEvent;
import com.cobblemon.mod.common.api.events.battles.MegaEvolutionEvent;
import com.cobblemon.mod.common.api.events.battles.TerastallizationEvent;
import com.cobblemon.mod.common.api.events.battles.ZMoveUsedEvent;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HyperTrainedIvEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonNicknamedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonScannedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Declares only a selection of the mod's events as static fields; the mod's own events object has
 * many more, such as evolution and starter events, which this stub lacks.
 */
public final class CobblemonEvents {
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<BattleFaintedEvent> BATTLE_FAINTED = new EventObservable<>();
    public static final EventObservable<MegaEvolutionEvent> MEGA_EVOLUTION = new EventObservable<>();
    public static final EventObservable<TerastallizationEvent> TERASTALLIZATION = new EventObservable<>();
    public static final EventObservable<ZMoveUsedEvent> ZPOWER_USED = new EventObservable<>();
    public static final EventObservable<FormeChangeEvent> FORME_CHANGE = new EventObservable<>();
    public static final EventObservable<PokemonCapturedEvent> POKEMON_CAPTURED = new EventObservable<>();
    public static final EventObservable<PokeBallCaptureCalculatedEvent> POKE_BALL_CAPTURE_CALCULATED = new EventObservable<>();
    public static final EventObservable<ThrownPokeballHitEvent> THROWN_POKEBALL_HIT = new EventObservable<>();
    public static final EventObservable<BobberSpawnPokemonEvent.Post> BOBBER_SPAWN_POKEMON_POST = new EventObservable<>();
    public static final EventObservable<PokedexDataChangedEvent.Post> POKEDEX_DATA_CHANGED_POST = new EventObservable<>();
    /** A player's data was sent to their client when they joined. */
    public static final EventObservable<ServerPlayer> DATA_SYNCHRONIZED = new EventObservable<>();
    public static final EventObservable<PokemonScannedEvent> POKEMON_SCANNED = new EventObservable<>();
    public static final EventObservable<LevelUpEvent> LEVEL_UP_EVENT = new EventObservable<>();
    public static final EventObservable<FriendshipUpdatedEvent> FRIENDSHIP_UPDATED = new EventObservable<>();
    public static final EventObservable<ExperienceCandyUseEvent.Post> EXPERIENCE_CANDY_USE_POST = new EventObservable<>();
    public static final EventObservable<HyperTrainedIvEvent.Post> HYPER_TRAINED_IV_POST = new EventObservable<>();
    public static final EventObservable<PokemonNicknamedEvent> POKEMON_NICKNAMED = new EventObservable<>();
    public static final EventObservable<PokemonHealedEvent> POKEMON_HEALED = new EventObservable<>();
    public static final EventObservable<ApricornHarvestEvent> APRICORN_HARVESTED = new EventObservable<>();
    public static final EventObservable<BerryHarvestEvent> BERRY_HARVEST = new EventObservable<>();
    public static final EventObservable<FossilRevivedEvent> FOSSIL_REVIVED = new EventObservable<>();
    public static final EventObservable<SpawnEvent<?>> ENTITY_SPAWN = new EventObservable<>();
    public static final EventObservable<BattleStartedEvent.Pre> BATTLE_STARTED_PRE = new EventObservable<>();
    public static final EventObservable<PokemonCatchRateEvent> POKEMON_CATCH_RATE = new EventObservable<>();
    public static final EventObservable<ShinyChanceCalculationEvent> SHINY_CHANCE_CALCULATION = new EventObservable<>();

    private CobblemonEvents() {}
}
