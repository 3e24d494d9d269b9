/*
 * Holds every player's PlayerSafariStats, keyed by UUID, as one SavedData entry in the overworld's
 * data storage, fetched or created through get. Changes made here, or by the listener through
 * getOrCreate, must be followed by setDirty so that the next world save writes them. save and load
 * turn the map into a compound with one child per UUID string.
 */
package dev.telvitor.common.cobblemonsafari.stats;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Every player's Safari statistics, saved with the overworld.
 */
public final class SafariStatsStore extends SavedData {
    private static final String DATA_NAME = "cobblemon_safari_stats";

    private static final Factory<SafariStatsStore> FACTORY =
            new Factory<>(SafariStatsStore::new, SafariStatsStore::load, null);

    private final Map<UUID, PlayerSafariStats> players = new HashMap<>();

    public static SafariStatsStore get(MinecraftServer server) {
        // computeIfAbsent loads the stored entry under this name on first use, or builds an empty
        // store, and returns the same instance on later calls.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** @return the player's statistics, or {@code null} when none are recorded. */
    @Nullable
    public PlayerSafariStats find(UUID playerId) {
        return players.get(playerId);
    }

    PlayerSafariStats getOrCreate(UUID playerId) {
        return players.computeIfAbsent(playerId, id -> new PlayerSafariStats());
    }

    /**
     * Counts a hunted map.
     *
     * @return the player's total of maps hunted on
     */
    public int markMapHunted(UUID playerId, long mapSalt) {
        PlayerSafariStats stats = getOrCreate(playerId);

        // The store is dirtied only when the count actually changes. A repeat of the last map
        // still returns the unchanged total.
        if (stats.markMapHunted(mapSalt)) {
            setDirty();
        }

        return stats.mapsHunted();
    }

    /** Hunters with at least one catch, best first - most catches, then best hunt. */
    public List<PlayerSafariStats> top(int limit) {
        // reversed() flips the whole chain, so both keys sort descending. For example, A with 10
        // catches and best 4, B with 10 and best 6, and C with 3 come out as B, A, C.
        return players.values().stream()
                .filter(stats -> stats.totalCatches() > 0)
                .sorted(Comparator.comparingInt(PlayerSafariStats::totalCatches)
                        .thenComparingInt(PlayerSafariStats::bestSessionCatches)
                        .reversed())
                .limit(limit)
                .toList();
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        CompoundTag all = new CompoundTag();
        players.forEach((id, stats) -> all.put(id.toString(), stats.save()));
        nbt.put("players", all);
        return nbt;
    }

    private static SafariStatsStore load(CompoundTag nbt, HolderLookup.Provider registries) {
        SafariStatsStore store = new SafariStatsStore();
        CompoundTag all = nbt.getCompound("players");

        for (String key : all.getAllKeys()) {
            try {
                // A key that is not a valid UUID makes UUID.fromString throw. Only that entry is
                // skipped, with a warning, and loading continues.
                store.players.put(UUID.fromString(key), PlayerSafariStats.load(all.getCompound(key)));
            } catch (IllegalArgumentException ex) {
                CobblemonSafari.LOGGER.warn("Skipping Safari statistics with an invalid player id '{}'", key);
            }
        }

        return store;
    }
}
