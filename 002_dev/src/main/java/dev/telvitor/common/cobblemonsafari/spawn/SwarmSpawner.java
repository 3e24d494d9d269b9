package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.park.ParkBoundary;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.Surface;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/**
 * Spawns the current swarm species near players in a Safari session who stand in the swarm's biome,
 * while fewer than the floor of that species are around them. Spots are picked between
 * {@link #MIN_DISTANCE} and {@link #MAX_DISTANCE} blocks from the player.
 */
public final class SwarmSpawner {

    private static final int MIN_DISTANCE = 16;
    private static final int MAX_DISTANCE = 40;
    private static final int SPOT_TRIES = 4;
    /** Blocks kept clear around surface rest houses. */
    private static final int HOUSE_MARGIN = 3;
    /** Half the size of the count box drawn around a player. */
    private static final double COUNT_HALF_SIZE = 48;

    /**
     * One static counter is shared by all checks; reset starts the interval over.
     */
    private static int tickCounter = 0;

    private SwarmSpawner() {
    }

    /** Back to a fresh counter. */
    public static void reset() {
        tickCounter = 0;
    }

    /** Called once per server tick; checks every configured interval. */
    public static void tick(MinecraftServer server) {
        SafariConfig config = SafariConfigManager.get();
        SafariConfig.Swarm swarm = config.events.swarm;
        // The counter is cleared before the other checks, so a check that bails out still waits a
        // full interval before the next one.
        if (++tickCounter < Ticks.fromSeconds(swarm.checkEverySeconds)) return;
        tickCounter = 0;
        // A minNearby of zero or less, or native spawns being off, turns swarm spawning off.
        if (swarm.minNearby <= 0 || !config.spawns.nativeSpawns) return;
        ServerLevel level = SafariDimensions.level(server);
        if (level == null || level.players().isEmpty() || !PokemonSpawningRule.allowed(server)) return;
        Swarm.Active day = Swarm.current(server);
        if (day == null || day.details().isEmpty()) return;
        // The spawn budget is checked once per pass, not once per player.
        if (!SpecialSpawnCounter.canSpawn(server, day.species(), SpawnSource.SWARM)) return;
        int floor = floor(day, swarm.minNearby, config.spawns.maxSameSpeciesNearby);
        // Iterate over a copy of the player list.
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            // Only players in a Safari session, standing in the swarm's biome.
            if (SafariSessionManager.getSession(player) == null) continue;
            if (!level.getBiome(player.blockPosition()).is(day.biome())) continue;
            PlayerSpawner spawner = PlayerExtensionsKt.getSpawner(player);
            if (spawner == null) continue;
            // Every wild Pokémon of the species in the box counts, including ones that spawned for
            // a nearby player.
            if (countAround(level, player, day) >= floor) continue;
            tryNear(level, player, spawner, day);
        }
    }

    /** The per-player floor: minNearby, lowered to the species' same-species cap when one applies. */
    private static int floor(Swarm.Active day, int minNearby, int sameSpeciesCap) {
        int cap = Swarm.sameSpeciesCap(day.speciesId(), sameSpeciesCap);
        // For example, minNearby 5 with a cap of 3 gives a floor of 3. A cap of zero or less
        // leaves 5.
        return cap > 0 ? Math.min(minNearby, cap) : minNearby;
    }

    /** How many wild Pokémon of the swarm species stand near this player. */
    private static int countAround(ServerLevel level, ServerPlayer player, Swarm.Active day) {
        // Grows the box by 48 blocks in every direction, horizontally too, so spawns placed 16 to
        // 40 blocks away fall inside it and count at the next check.
        AABB box = player.getBoundingBox().inflate(COUNT_HALF_SIZE, COUNT_HALF_SIZE, COUNT_HALF_SIZE);
        // Species are compared by identity with the swarm's species object.
        return level.getEntitiesOfClass(PokemonEntity.class, box,
                entity -> entity.getPokemon().isWild()
                        && entity.getPokemon().getSpecies() == day.species()).size();
    }

    private static void tryNear(ServerLevel level, ServerPlayer player, PlayerSpawner spawner,
                                Swarm.Active day) {
        RandomSource random = level.getRandom();
        // If all four spots fail, this player gets nothing until the next check.
        for (int i = 0; i < SPOT_TRIES; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Distance falls in [16, 40).
            double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
            // Math.floor keeps negative coordinates on the right block: -0.5 floors to -1, while a
            // plain cast gives 0.
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            // Stay inside the park and clear of the rest houses.
            if (ParkBoundary.isOutside(x, z)) continue;
            if (RestHouses.isNearSurfaceHouse(x, z, HOUSE_MARGIN)) continue;
            BlockPos feet = Surface.loaded(level, x, z);
            if (feet == null) continue;  // no loaded surface here
            if (!level.getBiome(feet).is(day.biome())) continue;
            // Spawn at the first suitable spot.
            SwarmSpawnPass.trySpawn(level, player, spawner, feet, day.details(), day.snackFree(), day.biome(), random);
            // Only the first spot that passes the checks is tried, whether or not trySpawn spawns
            // anything.
            return;
        }
    }

}
