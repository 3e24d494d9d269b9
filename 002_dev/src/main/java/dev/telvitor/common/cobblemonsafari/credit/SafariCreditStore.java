/*
 * Keeps each player's Safari credit in ticks in one SavedData held by the overworld's data
 * storage, so it is saved and reloaded with the world. get(server) returns the shared instance,
 * built by load from saved NBT or empty by the constructor. get(UUID) reads a player's ticks, set
 * writes them and marks the data dirty, and save writes them back as NBT.
 */
package dev.telvitor.common.cobblemonsafari.credit;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Le crédit Safari de chaque joueur, en ticks, sauvegardé avec l'overworld.
 */
public final class SafariCreditStore extends SavedData {
    private static final String DATA_NAME = "cobblemon_safari_credit";

    private static final SavedData.Factory<SafariCreditStore> FACTORY =
        new SavedData.Factory<>(
            SafariCreditStore::new,
            SafariCreditStore::load,
            null
        );

    /**
     * A missing player counts as 0 ticks, so set drops entries instead of storing zero or
     * negatives.
     */
    private final Map<UUID, Integer> ticks = new HashMap<>();

    public static SafariCreditStore get(MinecraftServer server) {
        return server
            .overworld()
            .getDataStorage()
            .computeIfAbsent(FACTORY, DATA_NAME);
    }

    public int get(UUID playerId) {
        return ticks.getOrDefault(playerId, 0);
    }

    void set(UUID playerId, int value) {
        // For example set(id, 0) or set(id, -5) removes the entry, and get(id) then returns 0.
        if (value <= 0) {
            ticks.remove(playerId);
        } else {
            ticks.put(playerId, value);
        }
        // Called even when nothing changed, so the data is saved again on the next world save.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        CompoundTag all = new CompoundTag();
        // Each entry is stored under the player UUID's string form, which load parses back with
        // UUID.fromString.
        ticks.forEach((id, value) ->
            all.putInt(id.toString(), value)
        );
        nbt.put("players", all);
        return nbt;
    }

    private static SafariCreditStore load(
        CompoundTag nbt,
        HolderLookup.Provider registries
    ) {
        SafariCreditStore store = new SafariCreditStore();
        CompoundTag all = nbt.getCompound("players");
        for (String key : all.getAllKeys()) {
            try {
                // Keys are not filtered on value, so a stored zero or negative is loaded as is.
                store.ticks.put(UUID.fromString(key), all.getInt(key));
            } catch (IllegalArgumentException e) {
                // Une clé invalide ne doit pas empêcher de lire le reste.
                CobblemonSafari.LOGGER.warn(
                    "Skipping Safari credit with an invalid player id '{}'",
                    key
                );
            }
        }
        return store;
    }
}
