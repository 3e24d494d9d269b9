/*
 * Keeps three kinds of per-player shop purchase records in world saved data: counts for the
 * current reset period, all-time counts, and the time of the latest purchase. Each record is keyed
 * by player id and then by a product key string. Callers read with bought, boughtEver or
 * lastPurchase and write with record, recordLifetime or recordPurchaseTime. Every write marks the
 * data dirty, so the data storage later writes it through save. load rebuilds the three maps from
 * the same tag layout, and get creates an empty store when none was saved.
 */
package dev.telvitor.common.cobblemonsafari.shop;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent per-player purchase limits for Safari shops. An entry stores the
 * reset period it applies to, so purchases from an older period no longer
 * count once the period changes.
 */
final class ShopLimitStore extends SavedData {
    /**
     * Name under which the data storage keeps this store; a different name would find no saved
     * copy and start empty.
     */
    private static final String DATA_NAME = "cobblemon_safari_shop_limits";
    /**
     * Pairs the constructor for a fresh store with load for a saved one; the data-fix type is
     * null, so no data upgrade runs when loading.
     */
    private static final Factory<ShopLimitStore> FACTORY = new Factory<>(
            ShopLimitStore::new, ShopLimitStore::load, null);

    /**
     * Counts for one player in a single period. When a purchase arrives with another period,
     * record replaces the whole object, so older counts are dropped rather than kept alongside.
     */
    private static final class Purchases {
        long period;
        final Map<String, Integer> counts = new HashMap<>();
        Purchases(long period) { this.period = period; }
    }

    /**
     * One Purchases per player, holding only the latest period recorded for that player.
     */
    private final Map<UUID, Purchases> players = new HashMap<>();
    /** Epoch-millis time of each player's latest purchase per product. */
    private final Map<UUID, Map<String, Long>> lastPurchases = new HashMap<>();
    /** All-time purchase counts per player and product, for lifetime limits. */
    private final Map<UUID, Map<String, Integer>> lifetime = new HashMap<>();

    /**
     * Always uses the overworld's data storage, so one store serves every dimension, including the
     * Safari.
     */
    static ShopLimitStore get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** How many times the player bought the product within the given period. */
    int bought(UUID playerId, long period, String key) {
        Purchases purchases = players.get(playerId);
        // Any stored period other than the one asked for reads as zero, whether it is older or
        // newer. For example, period 5 holding 3 purchases, asked for period 6, gives 0.
        if (purchases == null || purchases.period != period) return 0;
        return purchases.counts.getOrDefault(key, 0);
    }

    /** Records one purchase, starting a fresh counter when the period changed. */
    void record(UUID playerId, long period, String key) {
        Purchases purchases = players.get(playerId);
        // A period switch discards all of the player's product counts, not only this key: period 5
        // holding {a=2, b=1}, then recording b in period 6, leaves {b=1}.
        if (purchases == null || purchases.period != period) {
            purchases = new Purchases(period);
            players.put(playerId, purchases);
        }
        purchases.counts.merge(key, 1, Integer::sum);
        // Only dirty saved data is written back, so without this the purchase would be lost on
        // restart.
        setDirty();
    }

    /** All-time purchases of the product, ever. */
    int boughtEver(UUID playerId, String key) {
        Map<String, Integer> counts = lifetime.get(playerId);
        return counts == null ? 0 : counts.getOrDefault(key, 0);
    }

    /** Records one more all-time purchase of the product. */
    void recordLifetime(UUID playerId, String key) {
        lifetime.computeIfAbsent(playerId, id -> new HashMap<>())
                .merge(key, 1, Integer::sum);
        setDirty();
    }

    /** Epoch-millis time of the latest purchase, 0 when never bought. */
    long lastPurchase(UUID playerId, String key) {
        Map<String, Long> times = lastPurchases.get(playerId);
        // An unknown player or product reads as 0, which is also the value returned for a product
        // never bought.
        return times == null ? 0L : times.getOrDefault(key, 0L);
    }

    /** Records the time of a completed purchase. */
    void recordPurchaseTime(UUID playerId, String key, long epochMillis) {
        // Overwrites the earlier time, so only the latest recorded value is kept.
        lastPurchases.computeIfAbsent(playerId, id -> new HashMap<>())
                .put(key, epochMillis);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        // Each section is a compound keyed by the player UUID string: players holds a period plus
        // a counts compound, while last_purchases and lifetime hold one entry per product key.
        CompoundTag all = new CompoundTag();
        players.forEach((id, purchases) -> {
            CompoundTag tag = new CompoundTag();
            tag.putLong("period", purchases.period);
            CompoundTag counts = new CompoundTag();
            purchases.counts.forEach(counts::putInt);
            tag.put("counts", counts);
            all.put(id.toString(), tag);
        });
        nbt.put("players", all);

        CompoundTag times = new CompoundTag();
        lastPurchases.forEach((id, entries) -> {
            CompoundTag tag = new CompoundTag();
            entries.forEach(tag::putLong);
            times.put(id.toString(), tag);
        });
        nbt.put("last_purchases", times);

        CompoundTag ever = new CompoundTag();
        lifetime.forEach((id, entries) -> {
            CompoundTag tag = new CompoundTag();
            entries.forEach(tag::putInt);
            ever.put(id.toString(), tag);
        });
        nbt.put("lifetime", ever);
        nbt.putInt("version", SAVE_VERSION);
        return nbt;
    }

    private static final int SAVE_VERSION = 2;

    private static ShopLimitStore load(CompoundTag nbt, HolderLookup.Provider registries) {
        ShopLimitStore store = new ShopLimitStore();
        // getCompound yields an empty compound for a missing section, so a save without
        // last_purchases or lifetime loads with those maps empty.
        CompoundTag all = nbt.getCompound("players");
        for (String key : all.getAllKeys()) {
            // UUID.fromString throws IllegalArgumentException for a malformed key; only that
            // player's entry is skipped and logged, and the others still load.
            try {
                CompoundTag tag = all.getCompound(key);
                Purchases purchases = new Purchases(tag.getLong("period"));
                CompoundTag counts = tag.getCompound("counts");
                for (String entry : counts.getAllKeys()) {
                    purchases.counts.put(entry, counts.getInt(entry));
                }
                store.players.put(UUID.fromString(key), purchases);
            } catch (IllegalArgumentException e) {
                CobblemonSafari.LOGGER.warn("Skipping Safari shop limits with an invalid player id '{}'", key);
            }
        }
        CompoundTag times = nbt.getCompound("last_purchases");
        for (String key : times.getAllKeys()) {
            try {
                UUID id = UUID.fromString(key);
                CompoundTag tag = times.getCompound(key);
                Map<String, Long> entries = new HashMap<>();
                for (String entry : tag.getAllKeys()) entries.put(entry, tag.getLong(entry));
                store.lastPurchases.put(id, entries);
            } catch (IllegalArgumentException e) {
                CobblemonSafari.LOGGER.warn("Skipping Safari shop purchase times with an invalid player id '{}'", key);
            }
        }
        CompoundTag ever = nbt.getCompound("lifetime");
        for (String key : ever.getAllKeys()) {
            try {
                UUID id = UUID.fromString(key);
                CompoundTag tag = ever.getCompound(key);
                Map<String, Integer> entries = new HashMap<>();
                for (String entry : tag.getAllKeys()) entries.put(entry, tag.getInt(entry));
                store.lifetime.put(id, entries);
            } catch (IllegalArgumentException e) {
                CobblemonSafari.LOGGER.warn("Skipping Safari shop lifetime purchases with an invalid player id '{}'", key);
            }
        }
        return store;
    }
}
