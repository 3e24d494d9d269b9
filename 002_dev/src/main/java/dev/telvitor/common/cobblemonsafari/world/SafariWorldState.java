package dev.telvitor.common.cobblemonsafari.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent world state of the Safari: rotation timing, drawn specials and built houses, stored in the overworld's saved data.
 */
public final class SafariWorldState extends SavedData {

    private static final String DATA_NAME = "cobblemon_safari_world";
    /**
     * A fresh world gets a new instance and an existing one is read through load; no data-fixer
     * type is given.
     */
    private static final Factory<SafariWorldState> FACTORY = new Factory<>(SafariWorldState::new, SafariWorldState::load, null);

    /** Random salt chosen once per world for the rotation. */
    private long rotationSalt;
    /** Period the rotation was restarted at. */
    private long rotationOffset;
    /** Real time in milliseconds the rotation was restarted at. */
    private long rotationAnchorMillis;
    /** The period the recorded specials belong to. */
    private long specialsPeriod = Long.MIN_VALUE;
    /**
     * The latest draw, which belongs to specialsPeriod.
     */
    private final List<String> specials = new ArrayList<>();
    /** Previous draw, snapshotted when the period began, so redraws within the same period keep the same exclusions. */
    private final List<String> specialsExcluded = new ArrayList<>();
    /** "x,z" anchors of the houses already built. */
    private final Set<String> builtHouses = new HashSet<>();
    /** Exact "x,z" site chosen for a built house, anchor -> site. */
    private final Map<String, String> houseSites = new HashMap<>();
    /** Waiting site plan for an unbuilt house, anchor -> candidate "x,z" sites in order. */
    private final Map<String, List<String>> housePlans = new HashMap<>();
    /** Ground level of a built house's site, anchor -> Y. */
    private final Map<String, Integer> houseGroundY = new HashMap<>();
    /** Map generation the recorded sites and plans refer to. */
    private long housesMapSalt;

    /**
     * A new instance picks a fresh salt and is marked dirty so that salt reaches disk on the next
     * save. load overwrites the salt and clears the flag.
     */
    private SafariWorldState() {
        this.rotationSalt = new Random().nextLong();
        setDirty();
    }

    /**
     * The state lives in the overworld's storage only, so every dimension shares one instance. It
     * is created on the first call.
     */
    public static SafariWorldState get(final MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public long rotationSalt() {
        return this.rotationSalt;
    }

    public long rotationOffset() {
        return this.rotationOffset;
    }

    public long rotationAnchorMillis() {
        return this.rotationAnchorMillis;
    }

    /** Species to exclude from the given period's draw: the draw recorded before that period began. */
    public List<String> excludedFromSpecials(final long period) {
        // Any period other than the recorded one gets the current draw. That is the list
        // recordSpecials would snapshot when that period is recorded. Both branches return copies.
        return period == this.specialsPeriod ? List.copyOf(this.specialsExcluded) : List.copyOf(this.specials);
    }

    public void recordSpecials(final long period, final List<String> drawn) {
        // Snapshot before overwriting specials, or the exclusion would equal the new draw.
        // Example: period 5 drew [a, b]; recording period 6 with [c] stores [a, b] as excluded,
        // and later redraws in period 6 still exclude [a, b].
        if (period != this.specialsPeriod) {
            this.specialsExcluded.clear();
            this.specialsExcluded.addAll(this.specials);
            this.specialsPeriod = period;
        }
        if (!this.specials.equals(drawn)) {
            this.specials.clear();
            this.specials.addAll(drawn);
        }
        // Marked dirty even when neither the period nor the draw changed.
        setDirty();
    }

    public void restartRotation(final long offset, final long anchorMillis) {
        this.rotationOffset = offset;
        this.rotationAnchorMillis = anchorMillis;
        setDirty();
    }

    /** Forgets all house states when the map was regenerated — stones, sites and plans refer to a map that no longer exists. */
    public void forgetHousesIfMapChanged(final long salt) {
        // The four house maps are cleared together so sites, plans and ground levels never outlive
        // their built set.
        if (this.housesMapSalt != salt) {
            this.builtHouses.clear();
            this.houseSites.clear();
            this.houseGroundY.clear();
            this.housePlans.clear();
            this.housesMapSalt = salt;
            setDirty();
        }
    }

    public boolean isHouseBuilt(final int x, final int z) {
        return this.builtHouses.contains(houseKey(x, z));
    }

    /** Marks a house built at its site, records its ground level if known and drops its pending plan. */
    public void markHouseBuilt(final int anchorX, final int anchorZ, final int siteX, final int siteZ, final int y) {
        String key = houseKey(anchorX, anchorZ);
        this.builtHouses.add(key);
        this.houseSites.put(key, houseKey(siteX, siteZ));
        // Integer.MIN_VALUE means the ground level is unknown. Any level recorded earlier for this
        // anchor is then kept.
        if (y != Integer.MIN_VALUE) {
            this.houseGroundY.put(key, y);
        }
        this.housePlans.remove(key);
        setDirty();
    }

    /** Waiting site plan for an unbuilt house; empty when none is recorded. */
    public List<int[]> housePlan(final int anchorX, final int anchorZ) {
        List<int[]> sites = new ArrayList<>();
        for (String key : this.housePlans.getOrDefault(houseKey(anchorX, anchorZ), List.of())) {
            sites.add(parseColumn(key));
        }
        return sites;
    }

    public void setHousePlan(final int anchorX, final int anchorZ, final List<int[]> sites) {
        String key = houseKey(anchorX, anchorZ);
        // An empty list removes the plan, as load drops empty plans, so housePlan returns an empty
        // list in both cases.
        if (sites.isEmpty()) {
            this.housePlans.remove(key);
        } else {
            List<String> keys = new ArrayList<>();
            for (int[] site : sites) {
                // Each site is read as {x, z}; anything past index 1 is ignored.
                keys.add(houseKey(site[0], site[1]));
            }
            this.housePlans.put(key, keys);
        }
        setDirty();
    }

    /** The site a built house sits on; without a recorded site the anchor column itself, null when not built. */
    public int[] houseSite(final int anchorX, final int anchorZ) {
        String key = houseKey(anchorX, anchorZ);
        if (!this.builtHouses.contains(key)) {
            return null;
        } else {
            String site = this.houseSites.get(key);
            // A built house without a recorded site reports its anchor column.
            return site == null ? new int[] { anchorX, anchorZ } : parseColumn(site);
        }
    }

    public int houseGroundY(final int anchorX, final int anchorZ) {
        // Ground levels are only reported for built houses. Integer.MIN_VALUE is the same
        // "unknown" marker markHouseBuilt accepts.
        Integer y = this.builtHouses.contains(houseKey(anchorX, anchorZ)) ? this.houseGroundY.get(houseKey(anchorX, anchorZ)) : null;
        return y == null ? Integer.MIN_VALUE : y;
    }

    /**
     * Expects the "x,z" form houseKey writes; any other text throws.
     */
    private static int[] parseColumn(final String key) {
        String[] parts = key.split(",");
        return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
    }

    @Override
    public CompoundTag save(final CompoundTag nbt, final HolderLookup.Provider registries) {
        nbt.putLong("rotation_salt", this.rotationSalt);
        nbt.putLong("rotation_offset", this.rotationOffset);
        nbt.putLong("rotation_anchor_millis", this.rotationAnchorMillis);
        // Long.MIN_VALUE is written too, so "no period yet" survives a save and load.
        nbt.putLong("specials_period", this.specialsPeriod);
        nbt.put("specials", strings(this.specials));
        nbt.put("specials_excluded", strings(this.specialsExcluded));
        ListTag houses = new ListTag();
        for (String key : this.builtHouses) {
            houses.add(StringTag.valueOf(key));
        }
        nbt.put("built_houses", houses);
        CompoundTag sites = new CompoundTag();
        this.houseSites.forEach(sites::putString);
        nbt.put("house_sites", sites);
        CompoundTag plans = new CompoundTag();
        this.housePlans.forEach((key, keys) -> plans.put(key, strings(keys)));
        nbt.put("house_plans", plans);
        CompoundTag groundYs = new CompoundTag();
        this.houseGroundY.forEach(groundYs::putInt);
        nbt.put("house_ground_y", groundYs);
        nbt.putLong("houses_map_salt", this.housesMapSalt);
        return nbt;
    }

    private static SafariWorldState load(final CompoundTag nbt, final HolderLookup.Provider registries) {
        // The constructor's random salt is overwritten below. The dirty flag it sets is cleared at
        // the end.
        SafariWorldState data = new SafariWorldState();
        data.rotationSalt = nbt.getLong("rotation_salt");
        data.rotationOffset = nbt.getLong("rotation_offset");
        data.rotationAnchorMillis = nbt.getLong("rotation_anchor_millis");
        // Without the key, getLong would give 0, which could match a real period 0.
        data.specialsPeriod = nbt.contains("specials_period") ? nbt.getLong("specials_period") : Long.MIN_VALUE;
        for (Tag tag : nbt.getList("specials", Tag.TAG_STRING)) {
            data.specials.add(tag.getAsString());
        }
        for (Tag tag : nbt.getList("specials_excluded", Tag.TAG_STRING)) {
            data.specialsExcluded.add(tag.getAsString());
        }
        data.housesMapSalt = nbt.getLong("houses_map_salt");
        for (Tag tag : nbt.getList("built_houses", Tag.TAG_STRING)) {
            data.builtHouses.add(tag.getAsString());
        }
        CompoundTag sites = nbt.getCompound("house_sites");
        for (String key : sites.getAllKeys()) {
            data.houseSites.put(key, sites.getString(key));
        }
        CompoundTag groundYs = nbt.getCompound("house_ground_y");
        for (String key : groundYs.getAllKeys()) {
            data.houseGroundY.put(key, groundYs.getInt(key));
        }
        CompoundTag plans = nbt.getCompound("house_plans");
        for (String key : plans.getAllKeys()) {
            List<String> keys = new ArrayList<>();
            for (Tag tag : plans.getList(key, Tag.TAG_STRING)) {
                keys.add(tag.getAsString());
            }
            // Empty plans are dropped, as setHousePlan removes them.
            if (!keys.isEmpty()) {
                data.housePlans.put(key, keys);
            }
        }
        // Clearing the flag here means a load with no later change never rewrites the file.
        data.setDirty(false); // freshly loaded state mirrors the disk; nothing to write back
        return data;
    }

    private static String houseKey(final int x, final int z) {
        // For example (-3, 12) gives "-3,12". The same strings are the NBT compound keys.
        return x + "," + z;
    }

    private static ListTag strings(final List<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }
}
