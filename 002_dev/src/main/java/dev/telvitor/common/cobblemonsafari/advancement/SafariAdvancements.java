/*
 * Turns safari play into advancement progress by firing named events, each with an integer value,
 * through one shared `SafariTrigger`. `register` attaches a session listener and a lowest-priority
 * Cobblemon bobber listener. On hunt start, the session listener marks the map as hunted; on hunt
 * end, it checks for a full hunt. `onCatch`, `onJoin`, `onStatChanged` and `onGateResidentHit` are
 * entry points for other code. `onCatch` derives many catch events from the Pokémon, the ball, the
 * live session and the stored stats record. Counter events pass the current total as the value, so
 * advancement JSON can test a range against it.
 */
package dev.telvitor.common.cobblemonsafari.advancement;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.capture.FishedTracker;
import dev.telvitor.common.cobblemonsafari.capture.ThrowTracker;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.reset.SafariMapReset;
import dev.telvitor.common.cobblemonsafari.session.SafariSession;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionListener;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.session.SessionEndReason;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.HabitatEntry;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;
import dev.telvitor.common.cobblemonsafari.stats.PlayerSafariStats;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatsStore;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * Advancement hooks, all emitted through the single {@link SafariTrigger}.
 */
public final class SafariAdvancements {

    /**
     * Id under which the trigger must be registered via `registerTrigger`; it has to match the
     * criterion name that advancement files use.
     */
    public static final ResourceLocation TRIGGER_ID = CobblemonSafari.id("safari_event");
    public static final SafariTrigger TRIGGER = new SafariTrigger();

    public static final String CATCH = "catch";
    public static final String CATCH_SHINY = "catch_shiny";
    public static final String CATCH_SPECIAL = "catch_special";
    public static final String CATCH_ULTRA_RARE_SPECIAL = "catch_ultra_rare_special";
    public static final String CATCH_AT_NIGHT = "catch_at_night";
    public static final String CATCH_SAFARI_BALL_OUT_OF_BATTLE = "catch_safari_ball_out_of_battle";
    public static final String CATCH_MASTER_BALL = "catch_master_ball";
    public static final String CATCH_LEGENDARY = "catch_legendary";
    public static final String CATCH_LAST_SECONDS = "catch_last_seconds";
    public static final String CATCH_SNACK_VISITOR = "catch_snack_visitor";
    public static final String CATCH_FISHED = "catch_fished";
    public static final String HUNT_CATCHES = "hunt_catches";
    public static final String SPECIES_CAUGHT = "species_caught";
    public static final String MAPS_HUNTED = "maps_hunted";
    public static final String FULL_HUNT = "full_hunt";
    public static final String BANK_FULL = "bank_full";
    public static final String REFUND = "refund";
    public static final String MISSION_OUT_OF_BATTLE = "mission_out_of_battle";
    public static final String ALL_MISSIONS = "all_missions";
    public static final String MISSION_SWAP = "mission_swap";
    public static final String SHOP_PURCHASE = "shop_purchase";
    public static final String SHOP_TRADE = "shop_trade";
    public static final String GATE_RESIDENT_HIT = "gate_resident_hit";
    public static final String FISHED = "fished";
    public static final String FISHED_WITH_BAIT = "fished_with_bait";
    public static final String FISHED_SHINY = "fished_shiny";
    public static final String FISHED_SPECIAL = "fished_special";

    // catch_last_seconds fires for catches in the last 10 seconds of a hunt.
    private static final int LAST_SECONDS_TICKS = 200;
    /**
     * Compared against the thrown ball's id to detect a Master Ball catch.
     */
    private static final ResourceLocation MASTER_BALL = ResourceLocation.fromNamespaceAndPath("cobblemon", "master_ball");

    private SafariAdvancements() {}

    /**
     * The loader supplies the registrar, so this class does not depend on any one registry API.
     */
    public static void registerTrigger(BiConsumer<ResourceLocation, CriterionTrigger<?>> registrar) {
        registrar.accept(TRIGGER_ID, TRIGGER);
    }

    /**
     * Must run after the config is loaded, because the end-of-hunt check reads `maxDurationTicks`.
     */
    public static void register() {
        SafariSessionManager.addListener(new SafariSessionListener() {
            @Override
            public void onStart(ServerPlayer player, SafariSession session) {
                onHuntStarted(player);
            }

            @Override
            public void onEnd(ServerPlayer player, SafariSession session, SessionEndReason reason) {
                // A hunt only counts as full if it ran out on its own and had been granted at
                // least the configured maximum duration. A hunt ended for any other reason, or one
                // granted fewer ticks, fires nothing.
                if (reason == SessionEndReason.EXPIRED && session.grantedTicks() >= SafariConfigManager.maxDurationTicks()) {
                    fire(player, FULL_HUNT);
                }
            }
        });
        // `Priority.LOWEST` lets other handlers of the post-spawn event run before this one
        // records the fish.
        CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.subscribe(Priority.LOWEST, SafariAdvancements::onFished);
    }

    /**
     * Events without a count carry value 1, which matches any criterion that leaves `value` at its
     * default.
     */
    public static void fire(ServerPlayer player, String event) {
        TRIGGER.trigger(player, event, 1);
    }

    public static void fire(ServerPlayer player, String event, int value) {
        TRIGGER.trigger(player, event, value);
    }

    /** Re-evaluate one stat against its current value. */
    public static void onStatChanged(ServerPlayer player, ResourceLocation stat) {
        // The stat's path becomes the event name and its current count becomes the value. For
        // example, a stat at 5 fires its path with value 5, so a criterion with `min` 5 is met.
        fire(player, stat.getPath(), player.getStats().getValue(Stats.CUSTOM.get(stat)));
    }

    /**
     * Replays every safari stat plus the species and map totals at login, so value-range criteria
     * are checked against totals gathered earlier.
     */
    public static void onJoin(ServerPlayer player) {
        for (ResourceLocation stat : SafariStatistics.all()) {
            onStatChanged(player, stat);
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        PlayerSafariStats record = SafariStatsStore.get(server).find(player.getUUID());
        // With no stored record, the species and map totals are skipped, but the stat replays
        // above still ran.
        if (record == null) {
            return;
        }
        fire(player, SPECIES_CAUGHT, record.speciesCaught().size());
        fire(player, MAPS_HUNTED, record.mapsHunted());
    }

    private static void onHuntStarted(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        // The returned count from the stats store, keyed by the current map reset salt, is fired
        // as the `maps_hunted` value.
        int maps = SafariStatsStore.get(server).markMapHunted(player.getUUID(), SafariMapReset.salt());
        fire(player, MAPS_HUNTED, maps);
    }

    /**
     * Fires every catch event that applies to one capture. `ball` may be null, in which case only
     * the ball-specific checks are skipped. Each event is independent, so one catch can fire
     * several.
     */
    public static void onCatch(ServerPlayer player, Pokemon pokemon, EmptyPokeBallEntity ball) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        Species species = pokemon.getSpecies();
        fire(player, CATCH);
        if (pokemon.getShiny()) fire(player, CATCH_SHINY);
        // A species counts as special only if it appears in today's featured rotation. Ultra-rare
        // entries fire an extra event on top of `catch_special`.
        HabitatEntry special = specialOf(server, species);
        if (special != null) {
            fire(player, CATCH_SPECIAL);
            if (special.rarity() == Rarity.ULTRA_RARE) fire(player, CATCH_ULTRA_RARE_SPECIAL);
        }
        // Night is judged at the ball when there is one, otherwise at the player.
        if (ThrowTracker.isNight(ball != null ? ball : player)) fire(player, CATCH_AT_NIGHT);
        if (ball != null) {
            ResourceLocation ballId = ball.getPokeBall().getName();
            // `Boolean.FALSE.equals` means an unknown (null) battle state does not qualify; only a
            // ball known to be thrown outside battle counts. It must also be the configured loan
            // ball item.
            if (Boolean.FALSE.equals(ThrowTracker.wasInBattle(ball))
                    && ballId.toString().equals(SafariConfigManager.get().balls.loan.ballItem)) {
                fire(player, CATCH_SAFARI_BALL_OUT_OF_BATTLE);
            }
            if (ballId.equals(MASTER_BALL)) fire(player, CATCH_MASTER_BALL);
        }
        Set<String> labels = species.getLabels();
        // Either label is enough, so mythical species share the legendary event.
        if (labels.contains("legendary") || labels.contains("mythical")) fire(player, CATCH_LEGENDARY);
        if (pokemon.getForcedAspects().contains("poke_snack_crumbed")) fire(player, CATCH_SNACK_VISITOR);
        // This relies on `onFished` having remembered the Pokémon's UUID when it was hooked.
        if (FishedTracker.wasFished(pokemon.getUuid())) fire(player, CATCH_FISHED);

        SafariSession session = SafariSessionManager.getSession(player);
        if (session != null) {
            // The value is the session's catch list size at this moment, so the fifth catch of a
            // hunt fires 5.
            fire(player, HUNT_CATCHES, session.catches().size());
            // With 200 ticks as the limit, 150 ticks left fires the event and 250 does not. The
            // greater-than-zero test excludes a session already at zero.
            if (session.remainingTicks() > 0 && session.remainingTicks() <= LAST_SECONDS_TICKS) {
                fire(player, CATCH_LAST_SECONDS);
            }
        }
        // The species total is re-fired on each catch, so a criterion with a minimum becomes true
        // once the stored set reaches it.
        PlayerSafariStats record = SafariStatsStore.get(server).find(player.getUUID());
        if (record != null) {
            fire(player, SPECIES_CAUGHT, record.speciesCaught().size());
        }
    }

    /**
     * Records and rewards a Pokémon hooked by a fishing bobber in a safari dimension.
     */
    private static void onFished(BobberSpawnPokemonEvent.Post event) {
        Player owner = event.getBobber().getPlayerOwner();
        // Bobbers with no server-side player owner, or fishing outside the safari dimensions, are
        // ignored entirely: nothing is remembered, counted or fired.
        if (!(owner instanceof ServerPlayer player)
                || !SafariDimensions.isSafari(player.level())) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        Pokemon pokemon = event.getPokemon().getPokemon();
        // The UUID is remembered so that a later `onCatch` of this same Pokémon fires
        // `catch_fished`.
        FishedTracker.remember(pokemon.getUuid());
        // The stat increment and the `fished` events happen once per hooked Pokémon, whether or
        // not it is later caught.
        SafariStatistics.increment(player, SafariStatistics.POKEMON_FISHED);
        fire(player, FISHED);
        if (!event.getBait().isEmpty()) fire(player, FISHED_WITH_BAIT);
        if (pokemon.getShiny()) fire(player, FISHED_SHINY);
        if (specialOf(server, pokemon.getSpecies()) != null) fire(player, FISHED_SPECIAL);
    }

    /** Fires when a player damages the gate resident. */
    public static void onGateResidentHit(DamageSource source) {
        // Only damage credited to a server player counts; for example, environmental damage or
        // damage from mobs fires nothing.
        if (source.getEntity() instanceof ServerPlayer player) {
            fire(player, GATE_RESIDENT_HIT);
        }
    }

    /**
     * Returns the first entry in today's rotation whose species is the same `Species` object, or
     * null when the species is not featured today.
     */
    private static HabitatEntry specialOf(MinecraftServer server, Species species) {
        for (HabitatEntry entry : FeaturedRotation.today(server)) {
            if (entry.species() == species) {
                return entry;
            }
        }
        return null;
    }
}
