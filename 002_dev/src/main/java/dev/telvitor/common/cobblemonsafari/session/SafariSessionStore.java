/*
 * Keeps one safari session per player UUID in a map that lives in the overworld's saved-data
 * storage, and writes it to NBT and reads it back as a list of session compounds. Callers get the
 * shared instance through get(server); put and remove mark it dirty so the game writes it out on a
 * later save.
 */
package dev.telvitor.common.cobblemonsafari.session;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Persists the safari sessions in the overworld's saved-data storage. Access
 * goes through {@link SafariSessionManager}.
 */
public final class SafariSessionStore extends SavedData {

    private static final String DATA_NAME = "cobblemon_safari_sessions";

    /**
     * The constructor makes an empty store when no saved data exists, and load rebuilds one from
     * disk; no data-fixer type is given.
     */
    private static final SavedData.Factory<SafariSessionStore> FACTORY =
            new SavedData.Factory<>(SafariSessionStore::new, SafariSessionStore::load, null);

    private final Map<UUID, SafariSession> sessions = new HashMap<>();

    public static SafariSessionStore get(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares this one instance, cached
        // under DATA_NAME.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    @Nullable SafariSession get(UUID playerId) {
        return sessions.get(playerId);
    }

    Collection<SafariSession> all() {
        // Read-only live view that reflects later puts and removes.
        return Collections.unmodifiableCollection(sessions.values());
    }

    boolean isEmpty() {
        return sessions.isEmpty();
    }

    void put(SafariSession session) {
        // A second session for the same player replaces the first.
        sessions.put(session.playerId(), session);
        setDirty();
    }

    @Nullable SafariSession remove(UUID playerId) {
        SafariSession removed = sessions.remove(playerId);
        // Removing an absent player leaves the store clean, so no save is triggered.
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (SafariSession session : sessions.values()) {
            list.add(session.save());
        }
        nbt.put("sessions", list);
        return nbt;
    }

    private static SafariSessionStore load(CompoundTag nbt, HolderLookup.Provider registries) {
        SafariSessionStore store = new SafariSessionStore();
        // A missing key yields an empty list and therefore an empty store.
        ListTag list = nbt.getList("sessions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            SafariSession session = SafariSession.load(list.getCompound(i));
            // Entries that SafariSession.load returns as null are skipped.
            if (session != null) {
                store.sessions.put(session.playerId(), session);
            }
        }
        return store;
    }
}
