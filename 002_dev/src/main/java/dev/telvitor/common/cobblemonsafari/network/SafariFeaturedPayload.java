/*
 * Encodes the featured-species snapshot for the network. write sends the version, the enabled
 * flag, the two rotation clock values and the entry count, then each entry through writeEntry,
 * then a presence flag and the swarm entry if there is one. read mirrors that sequence field for
 * field through readEntry. Every list count read is bounded by checkedCount and each rarity index
 * is checked against Rarity, so corrupt input throws IllegalStateException rather than allocating
 * huge lists or indexing out of range.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The featured species and their rotation clock.
 *
 * <p>Sent as a snapshot; {@code enabled} tells the client whether the rotation is switched on.
 */
public record SafariFeaturedPayload(
        boolean enabled,
        long millisUntilRotation,
        long rotationLengthMillis,
        List<Entry> entries,
        /** The swarm entry, or null when there is none. */
        @Nullable Entry swarm) implements CustomPacketPayload {
    /** Checked on read, so mismatched mod versions fail with a clear message. */
    public static final int WIRE_VERSION = 3;

    /** Upper bound on entries accepted when reading. */
    public static final int MAX_ENTRIES = 64;

    /** Upper bound on aspects per entry accepted when reading. */
    private static final int MAX_ASPECTS = 32;

    /** Upper bound on habitats per entry accepted when reading. */
    private static final int MAX_HABITATS = 64;

    public static final Type<SafariFeaturedPayload> TYPE =
            new Type<>(CobblemonSafari.id("featured"));

    public static final StreamCodec<FriendlyByteBuf, SafariFeaturedPayload> CODEC =
            StreamCodec.of(
                    (buffer, payload) -> payload.write(buffer),
                    SafariFeaturedPayload::read);

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(WIRE_VERSION);
        buf.writeBoolean(enabled);
        // Var-longs are compact for small non-negative values; a negative one still round-trips
        // but takes ten bytes.
        buf.writeVarLong(millisUntilRotation);
        buf.writeVarLong(rotationLengthMillis);
        buf.writeVarInt(entries.size());
        for (Entry entry : entries) {
            writeEntry(buf, entry);
        }
        // The flag tells read whether a swarm entry follows; a null swarm writes only false.
        buf.writeBoolean(swarm != null);
        if (swarm != null) {
            writeEntry(buf, swarm);
        }
    }

    /**
     * readEntry reads these fields in exactly this order, so adding or moving one here must be
     * matched there.
     */
    private static void writeEntry(FriendlyByteBuf buf, Entry entry) {
        buf.writeResourceLocation(entry.species());
        buf.writeVarInt(entry.aspects().size());
        for (String aspect : entry.aspects()) {
            buf.writeUtf(aspect);
        }
        // Rarity goes as its ordinal, so both sides need the Rarity constants in the same order.
        buf.writeVarInt(entry.rarity().ordinal());
        buf.writeVarInt(entry.habitats().size());
        for (ResourceLocation habitat : entry.habitats()) {
            buf.writeResourceLocation(habitat);
        }
        buf.writeBoolean(entry.special());
        // Level range.
        buf.writeVarInt(entry.minLevel());
        buf.writeVarInt(entry.maxLevel());
    }

    private static SafariFeaturedPayload read(FriendlyByteBuf buf) {
        int version = buf.readVarInt();
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: featured wire version mismatch (got "
                    + version + ", expected " + WIRE_VERSION + "). Server and client run "
                    + "different versions of the mod.");
        }

        boolean enabled = buf.readBoolean();
        long millisUntilRotation = buf.readVarLong();
        long rotationLengthMillis = buf.readVarLong();
        // For example, a count of 65 fails with "featured payload has 65 entries (max 64)".
        int count = checkedCount(buf.readVarInt(), MAX_ENTRIES, "entries");

        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(readEntry(buf));
        }

        // Mirrors the presence flag from write: false leaves swarm null and reads nothing more.
        Entry swarm = buf.readBoolean() ? readEntry(buf) : null;
        return new SafariFeaturedPayload(enabled, millisUntilRotation, rotationLengthMillis,
                List.copyOf(entries), swarm);
    }

    private static Entry readEntry(FriendlyByteBuf buf) {
        ResourceLocation species = buf.readResourceLocation();
        // Aspects are capped at 32 per entry and habitats at 64.
        int aspectCount = checkedCount(buf.readVarInt(), MAX_ASPECTS, "aspects");
        List<String> aspects = new ArrayList<>(aspectCount);
        for (int i = 0; i < aspectCount; i++) {
            aspects.add(buf.readUtf());
        }
        int rarityIndex = buf.readVarInt();
        // An index outside Rarity's range throws here instead of failing later on the array
        // lookup.
        if (rarityIndex < 0 || rarityIndex >= Rarity.values().length) {
            throw new IllegalStateException("Cobblemon Safari: unknown rarity index " + rarityIndex);
        }
        int habitatCount = checkedCount(buf.readVarInt(), MAX_HABITATS, "habitats");
        List<ResourceLocation> habitats = new ArrayList<>(habitatCount);
        for (int h = 0; h < habitatCount; h++) {
            habitats.add(buf.readResourceLocation());
        }

        // The special flag and the level range are read last, as writeEntry wrote them.
        boolean special = buf.readBoolean();
        int minLevel = buf.readVarInt();
        int maxLevel = buf.readVarInt();

        // List.copyOf makes the entry's lists unmodifiable.
        return new Entry(species, List.copyOf(aspects), Rarity.values()[rarityIndex],
                List.copyOf(habitats), special, minLevel, maxLevel);
    }

    /**
     * Shared bound check for all three list counts; the what argument only labels the error
     * message.
     */
    private static int checkedCount(int count, int max, String what) {
        if (count < 0 || count > max) {
            throw new IllegalStateException("Cobblemon Safari: featured payload has "
                    + count + " " + what + " (max " + max + ")");
        }
        return count;
    }

    @Override
    public Type<SafariFeaturedPayload> type() {
        return TYPE;
    }

    /** One featured species. */
    public record Entry(
            ResourceLocation species,
            /** The species' aspects; empty when it carries none. */
            List<String> aspects,
            Rarity rarity,
            List<ResourceLocation> habitats,
            boolean special,
            /** The level range. */
            int minLevel,
            int maxLevel) {
    }
}
