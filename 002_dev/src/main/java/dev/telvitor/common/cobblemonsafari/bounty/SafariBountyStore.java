package dev.telvitor.common.cobblemonsafari.bounty;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved-data store for Safari bounty progress. Tracks each player's progress through the current period's missions.
 */
public final class SafariBountyStore extends SavedData {
    private static final String DATA_NAME = "cobblemon_safari_bounties";
    private static final int DATA_VERSION = 2;

    /**
     * No data-fix type is passed, so stored tags are read as they are; the version written in save
     * is only a marker beside the data.
     */
    private static final Factory<SafariBountyStore> FACTORY =
            new Factory<>(SafariBountyStore::new, SafariBountyStore::load, null);

    /** One player's progress through the current period's missions. */
    static final class Progress {
        /** The period these counters belong to; a stale period is reset to zero on next touch. */
        long period;
        /** Completions per mission slot. */
        int[] counts;
        /** Whether the completion bonus has already been paid this period. */
        boolean bonusPaid;
        /** Species each slot has already counted. */
        List<Set<String>> seen;
        /** Per-slot replacement missions, keyed by slot index. */
        Map<Integer, Bounty> swapped = new HashMap<>();
        /** Replacements used this period. */
        int swaps;

        /**
         * One empty seen set is made per slot, so seen.size() always equals counts.length for a
         * fresh Progress.
         */
        Progress(long period, int missions) {
            this.period = period;
            this.counts = new int[missions];
            this.seen = new ArrayList<>(missions);
            for (int i = 0; i < missions; i++) {
                this.seen.add(new HashSet<>());
            }
        }

        /** Forget one slot's progress, so a mission that has been replaced starts fresh rather than inheriting the old one's count. */
        void clearSlot(int slot) {
            counts[slot] = 0;
            seen.get(slot).clear();
        }
    }

    private final Map<UUID, Progress> players = new HashMap<>();

    public static SafariBountyStore get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * The player's progress for the given period, wiped if it belongs to another period.
     *
     * @param missions the number of mission slots; progress with a different slot count is also wiped
     */
    Progress progress(UUID playerId, long period, int missions) {
        Progress progress = players.get(playerId);
        // Any mismatch starts over with zeroed counts, no bonus, no swaps and no replacements.
        // Stored with 3 slots but asked for 5, the old progress is dropped.
        if (progress == null || progress.period != period || progress.counts.length != missions) {
            progress = new Progress(period, missions);
            players.put(playerId, progress);
            setDirty();
        }
        return progress;
    }

    /** Mark the store as modified after progress has been recorded. */
    void changed() {
        setDirty();
    }

    @Override
    @SuppressWarnings("deprecation")
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        CompoundTag all = new CompoundTag();
        players.forEach((player, progress) -> {
            CompoundTag tag = new CompoundTag();
            tag.putLong("period", progress.period);
            tag.putIntArray("counts", progress.counts);
            tag.putBoolean("bonus_paid", progress.bonusPaid);
            ListTag seen = new ListTag();
            for (Set<String> set : progress.seen) {
                ListTag one = new ListTag();
                set.forEach(id -> one.add(StringTag.valueOf(id)));
                seen.add(one);
            }
            tag.put("seen", seen);
            CompoundTag swapped = new CompoundTag();
            // Slot indexes become string keys, since compound tag keys are strings; load parses
            // them back.
            progress.swapped.forEach((slot, bounty) -> swapped.put(Integer.toString(slot), write(bounty)));
            tag.put("swapped", swapped);
            tag.putInt("swaps", progress.swaps);
            all.put(player.toString(), tag);
        });
        // The version is written beside the player map.
        nbt.putInt("version", DATA_VERSION);
        nbt.put("players", all);
        return nbt;
    }

    @SuppressWarnings("deprecation")
    private static SafariBountyStore load(CompoundTag nbt, HolderLookup.Provider registries) {
        SafariBountyStore store = new SafariBountyStore();
        CompoundTag all = nbt.getCompound("players");
        for (String key : all.getAllKeys()) {
            // Skip one bad entry rather than discarding every player's progress over it.
            try {
                CompoundTag tag = all.getCompound(key);
                int[] counts = tag.getIntArray("counts");
                // The slot count follows the stored counts array; progress() wipes it later if the
                // current mission count differs.
                Progress progress = new Progress(tag.getLong("period"), counts.length);
                // The stored array replaces the zeroed one, and its length matches the seen sets
                // made just above.
                progress.counts = counts;
                progress.bonusPaid = tag.getBoolean("bonus_paid");

                ListTag seen = tag.getList("seen", Tag.TAG_LIST);
                // Only as many seen lists as there are count slots are read; extra lists are
                // ignored, and missing ones leave that slot empty.
                for (int slot = 0; slot < Math.min(seen.size(), counts.length); slot++) {
                    ListTag one = seen.getList(slot);
                    for (int i = 0; i < one.size(); i++) {
                        progress.seen.get(slot).add(one.getString(i));
                    }
                }

                // A stored index that no longer fits the slots is dropped.
                CompoundTag swapped = tag.getCompound("swapped");
                for (String slotKey : swapped.getAllKeys()) {
                    Bounty bounty = read(swapped.getCompound(slotKey));
                    // A non-numeric key throws NumberFormatException, an IllegalArgumentException,
                    // so it skips this whole player rather than only the slot.
                    int slot = Integer.parseInt(slotKey);
                    if (bounty != null && slot >= 0 && slot < counts.length) {
                        progress.swapped.put(slot, bounty);
                    }
                }
                progress.swaps = tag.getInt("swaps");
                // UUID.fromString rejects a malformed key with IllegalArgumentException. Putting
                // last means a failing entry adds nothing.
                store.players.put(UUID.fromString(key), progress);
            } catch (IllegalArgumentException e) {
                CobblemonSafari.LOGGER.warn("Skipping Safari bounty progress with an invalid key under '{}'", key);
            }
        }
        return store;
    }

    /** Serializes one replacement bounty. */
    private static CompoundTag write(Bounty bounty) {
        CompoundTag tag = new CompoundTag();
        // The kind is stored by enum name and read back through fromSavedName.
        tag.putString("kind", bounty.kind().name());
        tag.putString("target", bounty.target());
        tag.putInt("count", bounty.count());
        tag.putInt("reward", bounty.reward());
        return tag;
    }

    private static Bounty read(CompoundTag tag) {
        // An unknown kind name gives null, and the caller drops that slot.
        BountyKind kind = BountyKind.fromSavedName(tag.getString("kind"));
        if (kind == null) {
            return null;
        }
        // Count is clamped to at least 1, so a missing or zero count reads as 1; reward is taken
        // as stored.
        return new Bounty(kind, tag.getString("target"), Math.max(1, tag.getInt("count")), tag.getInt("reward"));
    }
}
