/*
 * Runs the Aurora night event in the Safari dimension. Each tick call advances a shared
 * WeatherEvent, which draws a frozen and an elsewhere species pool when it starts and empties them
 * when it ends. While the event is active, tick publishes a shiny-rate divisor that the Cobblemon
 * shiny-chance hook reads. Every RETRY_SECONDS calls, tick tries to spawn one Pokémon near each
 * player in a session, picking the pool by whether the player stands on frozen land. Per-group
 * state limits each player to one Pokémon per group per event and steers away from repeating their
 * last gift. register must run for the boost to apply, and reset clears all static state.
 */
package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dex.SafariDex;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * Aurora: a night-time event on clear nights. While it is active, the shiny
 * chance of Pokémon in the Safari is raised by {@code shinyChanceMultiplier},
 * and each player in a session is brought one Pokémon: from the frozen pool
 * when standing in frozen land, from the other pool elsewhere. Brought
 * Pokémon glow for a configurable time so they can be found.
 */
public final class Aurora {

    public static final String AURORA_TAG = "cobblemon_safari.aurora";

    /**
     * Built from two level conditions: night alone, and night without rain.
     */
    private static final WeatherEvent EVENT = new WeatherEvent(
            "Aurora",
            SafariClock::isNight,
            level -> SafariClock.isNight(level) && !level.isRaining());

    /** Seconds between attempts to bring a Pokémon to each eligible player. */
    private static final int RETRY_SECONDS = 3;

    /**
     * Distance range in blocks around the player, handed to EventSpawns.spotNear when looking for
     * a spawn spot.
     */
    private static final int MIN_DISTANCE = 16;
    private static final int MAX_DISTANCE = 32;

    /**
     * Converts glowSeconds into effect ticks; for example, 10 seconds become 200 ticks.
     */
    private static final int TICKS_PER_SECOND = 20;

    /** Seconds since the last attempt to bring Pokémon. */
    private static int secondsSinceTry;

    /** Active shiny boost: the divisor applied to the shiny rate. */
    private static volatile float shinyBoost = 1.0f;

    /** Game-time until which each spawned Pokémon keeps its glow. */
    private static final Map<UUID, Long> GLOWING_UNTIL = new HashMap<>();

    private Aurora() {
    }

    /**
     * Also clears lastGift, which the end of an event keeps. Setting shinyBoost back to 1 makes
     * the shiny hook return rates unchanged.
     */
    static void reset() {
        EVENT.reset();
        for (Group g : Group.values()) {
            g.pool = List.of();
            g.served.clear();
            g.lastGift.clear();
        }
        secondsSinceTry = 0;
        shinyBoost = 1.0f;
        GLOWING_UNTIL.clear();
    }

    /** Whether the Aurora is active. */
    public static boolean isActive() {
        return EVENT.isActive();
    }

    // ---- shiny boost ----

    /**
     * Boosts the shiny chance during an Aurora by dividing the shiny rate for
     * players in the Safari dimension, so the chance ends up multiplied by
     * the configured factor.
     */
    public static void register() {
        // The subscribed function reads shinyBoost each time it runs, so later ticks change the
        // boost without subscribing again.
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(
                Priority.NORMAL,
                Aurora::onShinyChance);
    }

    private static void onShinyChance(ShinyChanceCalculationEvent event) {
        event.addModificationFunction((rate, player, pokemon) ->
                boostShinyRate(rate, player, pokemon));
    }

    private static float boostShinyRate(
            float rate,
            @Nullable ServerPlayer player,
            Pokemon pokemon
    ) {
        float boost = shinyBoost;
        // A boost of 1 or less, or a calculation without a player, leaves the rate unchanged, so a
        // multiplier below 1 never makes shinies rarer.
        if (boost <= 1 || player == null) return rate;
        if (!SafariDimensions.isSafari(player.level())) return rate;
        // One in every rate is shiny, so dividing the rate multiplies the
        // chance. The rate never drops below 1.
        return Math.max(MIN_SHINY_RATE, rate / boost);
    }

    /**
     * Floor for the divided rate. Rate 8192 with boost 3 gives about 2730.7, while rate 2 with
     * boost 4 would give 0.5 and is raised to 1.
     */
    private static final float MIN_SHINY_RATE = 1.0f;

    // ---- spawns & glow ----

    static void tick(MinecraftServer server, @Nullable ServerLevel safari) {
        // The config is read on every call, so edits take effect on the next tick.
        SafariConfig.Aurora config = SafariConfigManager.get().events.aurora;

        // The first supplier draws both pools and returns whether either holds species; the other
        // two build the announcement and the end message.
        WeatherEvent.Change change = EVENT.tick(safari, config.enabled, config.chance,
                config.minDurationMinutes, config.maxDurationMinutes,
                () -> {
                    // Both pools share the exclude list but differ in types and weights: FROZEN
                    // uses WITH_UNCOMMON, ELSEWHERE uses RARE_FINDS.
                    Group.FROZEN.pool = EventSpawns.drawPool(
                            server, config.frozenTypes, config.excludeList,
                            SpawnSource.AURORA, Group.FROZEN.weights);
                    Group.ELSEWHERE.pool = EventSpawns.drawPool(
                            server, config.otherTypes, config.excludeList,
                            SpawnSource.AURORA, Group.ELSEWHERE.weights);
                    // Reports whether at least one pool has species to bring.
                    return !Group.FROZEN.pool.isEmpty() || !Group.ELSEWHERE.pool.isEmpty();
                },
                () -> startMessage(config),
                Aurora::endMessage);

        // On start, served is cleared so each session player can be brought one Pokémon per group
        // again, and the counter restarts so the first attempt waits the full RETRY_SECONDS calls.
        if (change == WeatherEvent.Change.STARTED) {
            for (Group g : Group.values()) g.served.clear();
            secondsSinceTry = 0;
            CobblemonSafari.LOGGER.info("Aurora pools: {} frozen, {} elsewhere",
                    Group.FROZEN.pool.size(), Group.ELSEWHERE.pool.size());
        } else if (change == WeatherEvent.Change.ENDED) {
            // Emptied pools stop any spawning between events; lastGift is left as is, so the
            // repeat check carries over to the next Aurora.
            for (Group g : Group.values()) {
                g.pool = List.of();
                g.served.clear(); // players may be served again next time
            }
        }

        // The boost is recomputed every tick from the freshly read config.
        shinyBoost = EVENT.isActive() ? (float) config.shinyChanceMultiplier : 1.0f;

        // Without a loaded Safari level there is no glow upkeep or spawning, but the event state
        // and the boost above still advance.
        if (safari == null) return;
        keepGlowing(safari);
        // The counter only advances while active. With RETRY_SECONDS at 3, counts 1 and 2 return,
        // and count 3 attempts and resets.
        if (!EVENT.isActive() || ++secondsSinceTry < RETRY_SECONDS) return;
        secondsSinceTry = 0;

        // The counter is already reset, so a forbidding spawn rule uses up this attempt without
        // spawning anything.
        if (!PokemonSpawningRule.allowed(server)) return;

        RandomSource random = safari.getRandom();
        for (ServerPlayer player : new ArrayList<>(safari.players())) {
            if (SafariSessionManager.getSession(player) == null) continue;
            // The group follows the biome at the player's feet. A player already served by FROZEN
            // can still get an ELSEWHERE Pokémon after moving off frozen land.
            Group group = isFrozenLand(safari, player.blockPosition(), config)
                    ? Group.FROZEN : Group.ELSEWHERE;
            if (group.pool.isEmpty() || group.served.contains(player.getUUID())) continue;
            tryBring(safari, player, group, config, random);
        }
    }

    /**
     * A position counts as frozen if its biome id matches a configured frozenHabitats entry;
     * otherwise it counts as frozen if the biome's precipitation there is snow.
     */
    private static boolean isFrozenLand(
            ServerLevel level,
            BlockPos pos,
            SafariConfig.Aurora config
    ) {
        Holder<Biome> biome = level.getBiome(pos);
        for (String id : config.frozenHabitats) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            // Unparsable ids are skipped, and a biome without a registry key never matches by id.
            if (loc != null && biome.unwrapKey()
                    .map(key -> key.location().equals(loc))
                    .orElse(false)) {
                return true;
            }
        }
        // Precipitation is evaluated at the given position, so the answer can change with height
        // within one biome.
        return biome.value().getPrecipitationAt(pos) == Biome.Precipitation.SNOW;
    }

    private static void tryBring(
            ServerLevel level,
            ServerPlayer player,
            Group group,
            SafariConfig.Aurora config,
            RandomSource random
    ) {
        // The spot must lie on the same kind of land as the group, so FROZEN Pokémon appear on
        // frozen ground and ELSEWHERE ones off it.
        BlockPos spot = EventSpawns.spotNear(level, player, MIN_DISTANCE, MAX_DISTANCE,
                pos -> isFrozenLand(level, pos, config) == (group == Group.FROZEN), random);
        // No spot, no species, or a failed spawn each return before the player is marked served,
        // so the next attempt tries them again.
        if (spot == null) return;

        HabitatEntry entry = pickFor(level.getServer(), player, group, random);
        if (entry == null) return;

        PokemonEntity pokemon = EventSpawns.spawn(level, player, entry, spot,
                AURORA_TAG, SpawnSource.AURORA, random);
        if (pokemon == null) return;

        // Served and lastGift are updated only after a successful spawn.
        group.served.add(player.getUUID());
        group.lastGift.put(player.getUUID(), entry.species().getResourceIdentifier().toString());
        // A glowSeconds of 0 or less gives no glow and adds no tracking entry.
        if (config.glowSeconds > 0) {
            int ticks = config.glowSeconds * TICKS_PER_SECOND;
            pokemon.addEffect(new MobEffectInstance(MobEffects.GLOWING, ticks));
            // The end is stored as a game time so keepGlowing can reapply only the remaining
            // ticks.
            GLOWING_UNTIL.put(pokemon.getUUID(), level.getGameTime() + ticks);
        }
        SafariHappenings.tell(player, Component.translatable(
                        key("events.aurora.appeared"),
                        pokemon.getPokemon().getSpecies().getTranslatedName())
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * The first pick adds player weights on top of the group weights: 0 for the player's last gift
     * from this group, caughtSpeciesWeight for species in their SafariDex catches, and 1
     * otherwise. If it returns null, a second pick without player weights is made.
     */
    private static @Nullable HabitatEntry pickFor(
            MinecraftServer server,
            ServerPlayer player,
            Group group,
            RandomSource random
    ) {
        String last = group.lastGift.get(player.getUUID());
        Set<String> caught = SafariDex.caughtBy(server, player);
        double caughtWeight = SafariConfigManager.get().spawns.caughtSpeciesWeight;
        HabitatEntry chosen = EventSpawns.pick(server, group.pool, SpawnSource.AURORA, group.weights,
                entry -> {
                    String id = entry.species().getResourceIdentifier().toString();
                    if (id.equals(last)) return 0.0;
                    return caught.contains(id) ? caughtWeight : 1.0;
                }, random);
        return chosen != null
                ? chosen
                : EventSpawns.pick(server, group.pool, SpawnSource.AURORA, group.weights, random);
    }

    /** Keeps Aurora Pokémon glowing until their glow time runs out or they are gone. */
    private static void keepGlowing(ServerLevel level) {
        if (GLOWING_UNTIL.isEmpty()) return;
        long now = level.getGameTime();
        var glows = GLOWING_UNTIL.entrySet().iterator();
        while (glows.hasNext()) {
            var glow = glows.next();
            // Remaining ticks; a stored end of 12200 at game time 12000 leaves 200.
            int left = (int) (glow.getValue() - now);
            Entity entity = level.getEntity(glow.getKey());
            // An entry is dropped when time is up, when the entity is dead, or when the UUID does
            // not resolve to a PokemonEntity in this level. A Pokémon that was unloaded at that
            // moment loses its tracking for good.
            if (left <= 0 || !(entity instanceof PokemonEntity pokemon) || !pokemon.isAlive()) {
                glows.remove();
            } else if (!pokemon.hasEffect(MobEffects.GLOWING)) {
                // Refreshed for the remaining time rather than the full
                // duration, so the glow lasts glowSeconds in total.
                pokemon.addEffect(new MobEffectInstance(MobEffects.GLOWING, left));
            }
        }
    }

    // ---- messages ----

    public static Component startMessage(SafariConfig.Aurora config) {
        // Arguments in order: the frozen type names, the other type names, then the multiplier
        // text.
        return Component.translatable(
                        key("events.aurora.announce"),
                        SafariHappenings.typeNames(config.frozenTypes),
                        SafariHappenings.typeNames(config.otherTypes),
                        formatMultiplier(config.shinyChanceMultiplier))
                .withStyle(ChatFormatting.GREEN);
    }

    /** Integer multipliers read "3", fractional ones "1.5". */
    static String formatMultiplier(double multiplier) {
        // Math.rint equality detects a whole number. Other values are rounded to one decimal, so
        // 1.25 reads "1.3", and Locale.ROOT keeps the decimal point the same on every server
        // locale.
        return multiplier == Math.rint(multiplier)
                ? Long.toString((long) multiplier)
                : String.format(Locale.ROOT, "%.1f", multiplier);
    }

    private static Component endMessage() {
        return Component.translatable(key("events.aurora.end")).withStyle(ChatFormatting.GRAY);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }

    // ---- state ----

    private enum Group {
        FROZEN(EventSpawns.Weights.WITH_UNCOMMON),
        ELSEWHERE(EventSpawns.Weights.RARE_FINDS);

        final EventSpawns.Weights weights;
        /**
         * Replaced as a whole when an event starts or ends rather than edited in place.
         */
        List<HabitatEntry> pool = List.of();
        /**
         * Players already brought a Pokémon from this group in the current event; cleared at each
         * start and end.
         */
        final Set<UUID> served = new HashSet<>();
        /**
         * Species id of each player's latest gift from this group, kept across events until reset.
         */
        final Map<UUID, String> lastGift = new HashMap<>();

        Group(EventSpawns.Weights weights) {
            this.weights = weights;
        }
    }
}
