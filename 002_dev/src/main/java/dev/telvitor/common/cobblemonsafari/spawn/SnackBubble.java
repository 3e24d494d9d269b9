package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Keeps wild spawns out of a disk around each loaded Poke Snack in the safari,
 * and raises each such snack's own per-chunk spawn cap.
 *
 * <p>The snacks are found by scanning the loaded chunks around every safari
 * player, so the set is rebuilt from the world on each refresh.</p>
 */
public final class SnackBubble {

    /**
     * With a zero radius, allows() passes every position without walking the list.
     */
    private static final Bubbles NONE = new Bubbles(List.of(), 0L);

    /**
     * Replaced as one record, so allows() always reads a snack list and the radius that belongs
     * with it.
     */
    private static volatile Bubbles bubbles = NONE;

    private SnackBubble() {
    }

    /** Rebuilds the snack positions around the safari players and raises their caps. */
    static void refresh(MinecraftServer server) {
        // With no safari level there are no bubbles at all.
        var safari = SafariDimensions.level(server);
        if (safari == null) {
            bubbles = NONE;
            return;
        }

        var spawns = SafariConfigManager.get().spawns;
        var radius = spawns.snackClearRadius;

        // Cobblemon's per-chunk cap times the safari and snack multipliers.
        var chunkCap = (float) (Cobblemon.INSTANCE.getConfig().getPokemonPerChunk()
                * spawns.pokemonPerChunkMultiplier
                * spawns.snackDensityMultiplier);

        // Scan as far as a spawn zone reaches from the player, plus the clear radius.
        var zoneDistance = (int) Cobblemon.INSTANCE.getConfig().getMaximumSpawningZoneDistanceFromPlayer();
        // Example: a 16-block clear radius and a 64-block zone distance give
        // blockToSectionCoord(80) + 1 = 6, so 13 by 13 chunks per player.
        var chunkRadius = SectionPos.blockToSectionCoord(radius + zoneDistance) + 1;

        var snacks = new HashSet<BlockPos>();
        var chunks = new HashSet<Long>();
        for (var player : safari.players()) {
            var playerChunkX = SectionPos.blockToSectionCoord(player.getBlockX());
            var playerChunkZ = SectionPos.blockToSectionCoord(player.getBlockZ());

            for (var chunkX = playerChunkX - chunkRadius; chunkX <= playerChunkX + chunkRadius; chunkX++) {
                for (var chunkZ = playerChunkZ - chunkRadius; chunkZ <= playerChunkZ + chunkRadius; chunkZ++) {
                    // Players share most of their chunks; the block entities
                    // are only walked once per chunk, not once per player.
                    if (!chunks.add((long) chunkX << 32 ^ chunkZ & 0xFFFFFFFFL)) {
                        continue;
                    }

                    // getChunkNow returns only chunks already loaded, so the scan never loads or
                    // generates one.
                    var loaded = safari.getChunkSource().getChunkNow(chunkX, chunkZ);
                    if (loaded == null) {
                        continue;
                    }

                    for (var block_entity : loaded.getBlockEntities().values()) {
                        if (!(block_entity instanceof PokeSnackBlockEntity snack)) {
                            continue;
                        }

                        // immutable() keeps the stored position from changing while it sits in the
                        // set.
                        snacks.add(snack.getBlockPos().immutable());

                        raiseCap(snack, chunkCap);
                    }
                }
            }
        }

        bubbles = new Bubbles(List.copyOf(snacks), (long) radius * (long) radius);
    }

    private static void raiseCap(PokeSnackBlockEntity snack, float chunkCap) {
        var spawner = snack.getSpawner();
        // Only ever raises the cap; a cap already at or above chunkCap is left as it is.
        if (spawner.getMaxPokemonPerChunk() < chunkCap) {
            spawner.setMaxPokemonPerChunk(chunkCap);
        }
    }

    /** {@code true} unless {@code pos} is too close to any loaded safari snack. */
    static boolean allows(BlockPos pos) {
        var current = bubbles;
        if (current.radiusSquared() == 0L) {
            return true;
        }
        for (var snack : current.snacks()) {
            // Compared against the squared radius, which avoids a square root.
            if (snack.distSqr(pos) <= current.radiusSquared()) {
                return false;
            }
        }
        return true;
    }

    /** Forgets every snack. */
    static void reset() {
        bubbles = NONE;
    }

    private record Bubbles(List<BlockPos> snacks, long radiusSquared) {
    }
}
