/*
 * Holds one player's safari state: the tick budget, an optional return point, a source label, the
 * loaned ball count, the catch list and the counters that the recap reads. Package-private
 * mutators are driven by the session logic. tickDown spends time, setRemainingTicks adjusts it and
 * grows grantedTicks when it rises, and the grace and time-up fields track what happens after time
 * runs out. save and load round-trip the state through NBT. graceTicksUsed and timeUpAnnounced are
 * not saved, so a reloaded session starts with them cleared.
 */
package dev.telvitor.common.cobblemonsafari.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

public final class SafariSession {
    private final UUID playerId;
    private int remainingTicks;
    /**
     * Total ticks handed out so far. It grows whenever setRemainingTicks raises the remaining
     * time, so ticksUsed stays correct after time is added.
     */
    private int grantedTicks;
    @Nullable
    private final ReturnPoint returnPoint;
    private final String source;
    private final int ballsLoaned;
    private final List<CatchRecord> catches = new ArrayList<>();
    /**
     * Wall-clock milliseconds, not ticks, because the recap compares advancement completion
     * instants against it. It is not final because load overwrites it.
     */
    private long startedAtMillis;
    private int pointsEarned;
    private int missionsCompleted;
    private int newSpecies;
    /**
     * Counts ticks spent after the time ran out; setRemainingTicks resets it when positive time is
     * restored.
     */
    private int graceTicksUsed;
    private boolean timeUpAnnounced;

    SafariSession(
            UUID playerId,
            int remainingTicks,
            int grantedTicks,
            @Nullable ReturnPoint returnPoint,
            String source,
            int ballsLoaned
    ) {
        this.playerId = playerId;
        this.remainingTicks = remainingTicks;
        this.grantedTicks = grantedTicks;
        this.returnPoint = returnPoint;
        this.source = source;
        this.ballsLoaned = ballsLoaned;
        // A new session is stamped with the current time, and load then replaces it with the saved
        // value so a reload keeps the original start.
        this.startedAtMillis = System.currentTimeMillis();
    }

    public UUID playerId() {
        return playerId;
    }

    public int remainingTicks() {
        return remainingTicks;
    }

    public int grantedTicks() {
        return grantedTicks;
    }

    @Nullable
    public ReturnPoint returnPoint() {
        return returnPoint;
    }

    public String source() {
        return source;
    }

    public int ballsLoaned() {
        return ballsLoaned;
    }

    public List<CatchRecord> catches() {
        // Read-only view; catches are added only through recordCatch.
        return Collections.unmodifiableList(catches);
    }

    public int ticksUsed() {
        // Clamped so that remaining above granted, as in loaded data with a smaller granted value,
        // reports 0 instead of a negative value.
        return Math.max(0, grantedTicks - remainingTicks);
    }

    public long startedAtMillis() {
        return startedAtMillis;
    }

    public int pointsEarned() {
        return pointsEarned;
    }

    public int missionsCompleted() {
        return missionsCompleted;
    }

    public int newSpecies() {
        return newSpecies;
    }

    void addPointsEarned(int points) {
        // Negative amounts add nothing, so the total never decreases.
        this.pointsEarned += Math.max(0, points);
    }

    void addMissionCompleted() {
        this.missionsCompleted++;
    }

    public void addNewSpecies() {
        this.newSpecies++;
    }

    void recordCatch(CatchRecord record) {
        catches.add(record);
    }

    boolean isTimeUpAnnounced() {
        return timeUpAnnounced;
    }

    void markTimeUpAnnounced() {
        this.timeUpAnnounced = true;
    }

    int graceTicksUsed() {
        return graceTicksUsed;
    }

    void consumeGraceTick() {
        this.graceTicksUsed++;
    }

    void tickDown() {
        // Stops at zero and never goes negative.
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    /**
     * Raising the time adds the difference to grantedTicks, so used time is kept. For example,
     * remaining 100, granted 600, set to 300 gives granted 800 with 500 still used. Lowering to 50
     * leaves granted at 600, so used becomes 550. Negative input becomes 0.
     */
    void setRemainingTicks(int ticks) {
        int clamped = Math.max(0, ticks);
        if (clamped > remainingTicks) {
            grantedTicks += clamped - remainingTicks;
        }
        this.remainingTicks = clamped;
        // Any positive remaining time clears the time-up flag and the grace count, so running out
        // again is announced afresh.
        if (remainingTicks > 0) {
            this.timeUpAnnounced = false;
            this.graceTicksUsed = 0;
        }
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("player", playerId);
        tag.putInt("remaining", remainingTicks);
        tag.putInt("granted", grantedTicks);
        tag.putString("source", source);
        tag.putInt("balls_loaned", ballsLoaned);
        tag.putLong("started_at", startedAtMillis);
        tag.putInt("points_earned", pointsEarned);
        tag.putInt("missions_completed", missionsCompleted);
        tag.putInt("new_species", newSpecies);
        ListTag catchList = new ListTag();
        for (CatchRecord record : catches) {
            catchList.add(record.save());
        }
        tag.put("catches", catchList);
        // The return key is written only when present, and load reads its absence as null.
        if (returnPoint != null) {
            tag.put("return", returnPoint.save());
        }
        return tag;
    }

    @Nullable
    static SafariSession load(CompoundTag tag) {
        // Entries without a player UUID yield null, and callers must skip them.
        if (!tag.hasUUID("player")) {
            return null;
        }

        ReturnPoint returnPoint = tag.contains("return", Tag.TAG_COMPOUND)
                ? ReturnPoint.load(tag.getCompound("return"))
                : null;
        SafariSession session = new SafariSession(
                tag.getUUID("player"),
                Math.max(0, tag.getInt("remaining")),
                tag.getInt("granted"),
                returnPoint,
                tag.getString("source"),
                Math.max(0, tag.getInt("balls_loaned"))
        );
        // A missing started_at reads as 0, which makes the recap list no advancements.
        session.startedAtMillis = tag.getLong("started_at");
        session.pointsEarned = Math.max(0, tag.getInt("points_earned"));
        session.missionsCompleted = Math.max(0, tag.getInt("missions_completed"));
        session.newSpecies = Math.max(0, tag.getInt("new_species"));

        ListTag catchList = tag.getList("catches", Tag.TAG_COMPOUND);
        for (int i = 0; i < catchList.size(); i++) {
            CatchRecord record = CatchRecord.load(catchList.getCompound(i));
            // Catch entries that fail to load are dropped one by one, without rejecting the whole
            // session.
            if (record != null) {
                session.catches.add(record);
            }
        }
        return session;
    }
}
