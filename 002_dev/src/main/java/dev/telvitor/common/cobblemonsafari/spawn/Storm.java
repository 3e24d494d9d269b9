package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.reset.SafariMapReset;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The storm event: while it lasts, species of the configured types spawn on high
 * ground (configured habitat biomes or spots well above the sea) near safari players,
 * with optional visual-only lightning. Rides the shared weather-loop scaffolding in
 * {@link WeatherEvent}.
 */
public final class Storm {
    public static final String STORM_TAG = "cobblemon_safari.storm";

    /**
     * The storm is tied to the level's thundering state through this predicate.
     */
    private static final WeatherEvent EVENT = new WeatherEvent("Storm", Level::isThundering);

    /** Radius around a player within which concurrent storm spawns are counted. */
    private static final int NEARBY_RADIUS = 64;
    private static final int MIN_DISTANCE = 16;
    private static final int MAX_DISTANCE = 40;
    private static final long TICKS_PER_SECOND = 20L;
    /** A flash that can never be mistaken for recent, so the first bolt always goes out. */
    private static final long NEVER = Long.MIN_VALUE / 2;

    /** Species pool drawn for the active storm; empty between storms. */
    private static List<HabitatEntry> pool = List.of();
    private static int secondsSinceAttempt;
    /**
     * NEVER is half of Long.MIN_VALUE so that now - lastFlashTick cannot overflow. A full
     * Long.MIN_VALUE would wrap negative and block the first flash.
     */
    private static long lastFlashTick = NEVER;

    private Storm() {
    }

    /** Clears the loop state. */
    static void reset() {
        EVENT.reset();
        pool = List.of();
        secondsSinceAttempt = 0;
        lastFlashTick = NEVER;
    }

    /** Whether a storm is currently raging. */
    public static boolean isActive() {
        return EVENT.isActive();
    }

    /** Advances the loop one second: rolls and times the storm, spawns storm species on high ground. */
    static void tick(MinecraftServer server, @Nullable ServerLevel safari) {
        SafariConfig.Storm config = SafariConfigManager.get().events.storm;
        // The event is offered only while enabled with at least one type. The pool draw reports
        // whether any species was found.
        WeatherEvent.Change change = EVENT.tick(safari, config.enabled && !config.types.isEmpty(),
                config.chance, config.minDurationMinutes, config.maxDurationMinutes,
                () -> {
                    pool = EventSpawns.drawPool(server, config.types, config.excludeList, SpawnSource.STORM,
                            EventSpawns.Weights.RARE_FINDS);
                    return !pool.isEmpty();
                },
                () -> startMessage(config), Storm::endMessage);
        if (change == WeatherEvent.Change.STARTED) {
            // A fresh storm restarts the counter, so the first attempt comes a full interval after
            // the start.
            secondsSinceAttempt = 0;
            CobblemonSafari.LOGGER.info("Storm pool: {} species", pool.size());
        } else if (change == WeatherEvent.Change.ENDED) {
            pool = List.of();
        }
        if (!EVENT.isActive() || safari == null || pool.isEmpty()) {
            return;
        }
        // The counter is pre-incremented, so checkEverySeconds 5 attempts on every fifth call. A
        // value of 1 or less attempts every call.
        if (++secondsSinceAttempt < config.checkEverySeconds) {
            return;
        }
        // The counter resets even when the spawning rule then blocks, so a blocked attempt waits a
        // full interval.
        secondsSinceAttempt = 0;
        if (!PokemonSpawningRule.allowed(server)) {
            return;
        }
        RandomSource random = safari.getRandom();
        // Iterate a copy of the player list while spawning.
        for (ServerPlayer player : new ArrayList<>(safari.players())) {
            // Only players with a safari session are considered, and the player must be standing
            // on high ground too.
            if (SafariSessionManager.getSession(player) != null) {
                BlockPos feet = player.blockPosition();
                if (isHighGround(safari, feet, safari.getBiome(feet), config)) {
                    // The comparison is negated. A chance of 0 never passes and 1 or more always
                    // passes. A NaN chance also passes.
                    if (!(random.nextDouble() >= config.spawnChance)) {
                        trySpawnNear(safari, player, config, random);
                    }
                }
            }
        }
    }

    /** True for configured habitat biomes and spots at least the configured altitude above sea level. */
    private static boolean isHighGround(ServerLevel level, BlockPos pos, Holder<Biome> biome,
                                        SafariConfig.Storm config) {
        for (String id : config.habitats) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            // Unparseable ids are skipped. A biome holder without a key never matches a habitat.
            if (location != null && biome.unwrapKey().map(key -> key.location().equals(location)).orElse(false)) {
                return true;
            }
        }
        // The altitude is scaled by the map relief. Example: minAltitudeAboveSea 20 with a
        // heightFactor of 1.5 and sea level 63 needs y >= 93.
        double above = config.minAltitudeAboveSea * SafariMapReset.relief().heightFactor();
        return pos.getY() >= level.getSeaLevel() + above;
    }

    /** Attempts to surface a storm species near the player, with an occasional harmless flash. */
    private static void trySpawnNear(ServerLevel level, ServerPlayer player, SafariConfig.Storm config,
                                     RandomSource random) {
        // The count is per player, within 64 blocks. A maxNearby of 0 or less stops every spawn
        // whenever the count is non-negative.
        if (EventSpawns.countNear(level, player, STORM_TAG, NEARBY_RADIUS) >= config.maxNearby) {
            return;
        }
        // Spots lie 16 to 40 blocks from the player and must pass the same high-ground test as the
        // player's own position.
        BlockPos spot = EventSpawns.spotNear(level, player, MIN_DISTANCE, MAX_DISTANCE,
                candidate -> isHighGround(level, candidate, level.getBiome(candidate), config), random);
        if (spot == null) {
            return;
        }
        HabitatEntry entry = EventSpawns.pick(level.getServer(), pool, SpawnSource.STORM,
                EventSpawns.Weights.RARE_FINDS, random);
        // A flash happens only after a successful spawn.
        if (entry == null
                || EventSpawns.spawn(level, player, entry, spot, STORM_TAG, SpawnSource.STORM, random) == null) {
            return;
        }
        long now = level.getGameTime();
        // Seconds are converted to ticks, so a cooldown of 30 means 600 ticks. The timer is shared
        // by all players, so at most one flash goes out per cooldown.
        if (config.lightning && now - lastFlashTick >= config.lightningCooldownSeconds * TICKS_PER_SECOND) {
            flash(level, spot);
            lastFlashTick = now;
        }
    }

    /** A visual-only bolt at the given spot. */
    private static void flash(ServerLevel level, BlockPos pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) {
            return;
        }
        bolt.moveTo(Vec3.atBottomCenterOf(pos));
        // A visual-only bolt sets no fire and deals no damage.
        bolt.setVisualOnly(true);
        level.addFreshEntity(bolt);
    }

    /** Start announcement listing the featured storm types. */
    public static Component startMessage(SafariConfig.Storm config) {
        return Component.translatable(key("events.storm.announce"), SafariHappenings.typeNames(config.types))
                .withStyle(ChatFormatting.YELLOW);
    }

    private static Component endMessage() {
        return Component.translatable(key("events.storm.end")).withStyle(ChatFormatting.GRAY);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
