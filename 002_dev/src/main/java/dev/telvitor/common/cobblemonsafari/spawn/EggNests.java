/*
 * Places Safari nest entities near players in a session. tick counts calls, and once
 * checkEverySeconds calls have passed, each session player gets a spawnChance roll. A player who
 * passes the roll gets one placement attempt, which needs a free spot, a species drawn for that
 * spot, and a created nest entity. Any failure skips that player until the next pass. The nest
 * receives its species and an absolute expiry game time before it is added to the level.
 */
package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.egg.SafariNestEntity;
import dev.telvitor.common.cobblemonsafari.entity.SafariEntities;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Egg nests placed near players in a Safari session. Each nest holds a
 * species drawn for its spot and lasts for the configured lifetime.
 */
public final class EggNests {

    /** Ticks per minute, for the configured lifetime. */
    private static final long TICKS_PER_MINUTE = 1200L;

    /** Handled seconds since the last pass over the players. */
    private static int secondsSinceCheck;

    private EggNests() {
    }

    static void reset() {
        secondsSinceCheck = 0;
    }

    static void tick(@Nullable ServerLevel safari) {
        SafariConfig.EggNests config = SafariConfigManager.get().events.eggNests;
        // The counter does not advance while disabled or without a Safari level, so it resumes
        // from where it stopped.
        if (!config.enabled || safari == null) return;
        // With checkEverySeconds at 30, calls 1 to 29 return and the 30th runs a pass; a value of
        // 0 or 1 runs a pass on every call.
        if (++secondsSinceCheck < config.checkEverySeconds) return;
        secondsSinceCheck = 0;

        RandomSource random = safari.getRandom();
        for (ServerPlayer player : new ArrayList<>(safari.players())) {
            if (SafariSessionManager.getSession(player) == null) continue;
            // nextDouble is in [0, 1), so a spawnChance of 0 never tries, 1 or more always tries,
            // and 0.25 tries on about a quarter of passes.
            if (random.nextDouble() >= config.spawnChance) continue;
            tryPlace(safari, player, config, random);
        }
    }

    private static void tryPlace(
            ServerLevel level,
            ServerPlayer player,
            SafariConfig.EggNests config,
            RandomSource random
    ) {
        // A spot needs two air blocks, for the nest and above it, and no live nest within
        // exclusionRadius, so nests do not pile up together.
        BlockPos spot = EventSpawns.spotNear(level, player,
                config.minDistance, config.maxDistance,
                pos -> level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.above()).isAir()
                        && !hasNestNear(level, pos, config.exclusionRadius),
                random);
        if (spot == null) return;

        Species species = EggSpecies.drawFor(level, spot, random);
        if (species == null) return;

        SafariNestEntity nest = SafariEntities.safariNest().create(level);
        if (nest == null) return;
        // Expiry is an absolute game time: a lifetime of 10 minutes placed at game time 24000
        // gives 24000 + 12000 = 36000.
        nest.setUp(species, level.getGameTime() + config.lifetimeMinutes * TICKS_PER_MINUTE);
        // Centred on the block's horizontal middle with a random facing.
        nest.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                random.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(nest);
    }

    private static boolean hasNestNear(ServerLevel level, BlockPos pos, int radius) {
        // inflate widens the one-block box by the radius on every side. Nests already marked
        // removed are ignored, so they do not block a spot.
        AABB around = new AABB(pos).inflate(radius);
        return !level.getEntitiesOfClass(SafariNestEntity.class, around,
                nest -> !nest.isRemoved()).isEmpty();
    }
}
