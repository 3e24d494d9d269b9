/*
 * Holds each player's Safari points in a UUID-keyed map stored as world saved data in the
 * overworld. The static get fetches or creates the single instance, set changes a balance and
 * marks it dirty, and save and load convert the map to and from a "players" tag keyed by UUID
 * strings.
 */
package dev.telvitor.common.cobblemonsafari.points;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player Safari points, persistent across sessions (one store for the whole server, kept
 * with the overworld's data, so the player need not be online).
 */
public final class SafariPointsStore extends SavedData {

    private static final String DATA_NAME = "cobblemon_safari_points";
    private static final Factory<SafariPointsStore> FACTORY =
            new Factory<>(SafariPointsStore::new, SafariPointsStore::load, null);

    private final Map<UUID, Integer> points = new HashMap<>();

    public static SafariPointsStore get(MinecraftServer server) {
        // Only the overworld's storage is used, so every dimension shares one store.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public int get(UUID playerId) {
        return points.getOrDefault(playerId, 0);
    }

    /** Sets the balance (zero or less removes the entry) and marks the data dirty. */
    void set(UUID playerId, int value) {
        // Zero and negatives both remove the entry, so set(id, -5) makes get(id) return 0.
        if (value <= 0) {
            points.remove(playerId);
        } else {
            points.put(playerId, value);
        }
        // Without this mark the change is not written on the next save.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        CompoundTag all = new CompoundTag();
        points.forEach((id, value) -> all.putInt(id.toString(), value));
        nbt.put("players", all);
        return nbt;
    }

    private static SafariPointsStore load(CompoundTag nbt, HolderLookup.Provider registries) {
        SafariPointsStore store = new SafariPointsStore();
        CompoundTag all = nbt.getCompound("players");
        for (String key : all.getAllKeys()) {
            try {
                // A key that is not a UUID throws, and that entry alone is logged and skipped.
                store.points.put(UUID.fromString(key), all.getInt(key));
            } catch (IllegalArgumentException e) {
                CobblemonSafari.LOGGER.warn("Skipping Safari points with an invalid player id '{}'", key);
            }
        }
        return store;
    }
}
