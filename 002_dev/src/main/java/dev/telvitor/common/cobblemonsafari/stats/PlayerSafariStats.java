package dev.telvitor.common.cobblemonsafari.stats;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A single player's lifetime hunting record.
 *
 * <p>Most fields only ever grow. Map hunting is the exception: only the most
 * recently hunted map is remembered in {@link #lastMapSalt}, and a hunt adds to
 * {@link #mapsHunted} only when its map differs from that one.</p>
 */
public final class PlayerSafariStats {
    private String name = "";
    private int sessions;
    private int totalCatches;
    private int shinyCatches;
    private int bestSessionCatches;
    private long ticksHunted;
    /** Distinct species caught, in first-catch order. */
    private final Set<String> speciesCaught = new LinkedHashSet<>();
    private int mapsHunted;
    private long lastMapSalt = NO_MAP;

    /** No map hunted yet. */
    private static final long NO_MAP = Long.MIN_VALUE;

    public String name() { return name; }

    public int sessions() { return sessions; }

    public int totalCatches() { return totalCatches; }

    public int shinyCatches() { return shinyCatches; }

    public int bestSessionCatches() { return bestSessionCatches; }

    public long ticksHunted() { return ticksHunted; }

    public Set<String> speciesCaught() { return Collections.unmodifiableSet(speciesCaught); }

    public int mapsHunted() { return mapsHunted; }

    /** @return {@code true} if this map differs from the last hunted one - only these are counted. */
    boolean markMapHunted(long mapSalt) {
        if (mapSalt == lastMapSalt) return false;
        lastMapSalt = mapSalt;
        mapsHunted++;
        return true;
    }

    void setName(String name) { this.name = name; }

    /** @return {@code true} if this is the player's first catch of the species. */
    boolean addCatch(String speciesId, boolean shiny) {
        totalCatches++;
        if (shiny) shinyCatches++;
        return speciesCaught.add(speciesId);
    }

    void addFinishedSession(int catches, int ticks) {
        sessions++;
        bestSessionCatches = Math.max(bestSessionCatches, catches);
        ticksHunted += Math.max(0, ticks);
    }

    CompoundTag save() {
        var tag = new CompoundTag();
        tag.putString("name", name);
        tag.putInt("sessions", sessions);
        tag.putInt("catches", totalCatches);
        tag.putInt("shiny", shinyCatches);
        tag.putInt("best_session", bestSessionCatches);
        tag.putLong("ticks", ticksHunted);
        var species = new ListTag();
        for (String id : speciesCaught) species.add(StringTag.valueOf(id));
        tag.put("species", species);
        tag.putInt("maps", mapsHunted);
        tag.putLong("last_map", lastMapSalt);
        return tag;
    }

    static PlayerSafariStats load(CompoundTag tag) {
        var stats = new PlayerSafariStats();
        stats.name = tag.getString("name");
        stats.sessions = tag.getInt("sessions");
        stats.totalCatches = tag.getInt("catches");
        stats.shinyCatches = tag.getInt("shiny");
        stats.bestSessionCatches = tag.getInt("best_session");
        stats.ticksHunted = tag.getLong("ticks");
        stats.mapsHunted = tag.getInt("maps");
        stats.lastMapSalt = tag.contains("last_map", Tag.TAG_LONG) ? tag.getLong("last_map") : NO_MAP;

        for (Tag species : tag.getList("species", Tag.TAG_STRING)) {
            stats.speciesCaught.add(species.getAsString());
        }
        return stats;
    }
}
