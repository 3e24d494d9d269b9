/*
 * Carries one player's lifetime counters and point balance from server to client. The format is a
 * version tag followed by seven fields in a fixed order. The codec sends encoding through write
 * and decoding through read. Read throws if the version tag differs from WIRE_VERSION.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S2C: one player's lifetime statistics plus their point balance.
 */
public record SafariStatsPayload(int sessions, int catches, int shinies, int bestSession,
                                 long secondsHunted, int species, int points) implements CustomPacketPayload {

    /**
     * Must equal the reading side's value, or decoding fails on the first field.
     */
    public static final int WIRE_VERSION = 1;

    public static final Type<SafariStatsPayload> TYPE = new Type<>(CobblemonSafari.id("stats"));

    public static final StreamCodec<FriendlyByteBuf, SafariStatsPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            SafariStatsPayload::read);

    private void write(FriendlyByteBuf buf) {
        // The version tag goes first so read can check it before interpreting anything else.
        buf.writeVarInt(WIRE_VERSION);
        buf.writeVarInt(sessions);
        buf.writeVarInt(catches);
        buf.writeVarInt(shinies);
        buf.writeVarInt(bestSession);
        // This is the only long field, so it uses the VarLong form, and read must call readVarLong
        // at this same position.
        buf.writeVarLong(secondsHunted);
        buf.writeVarInt(species);
        buf.writeVarInt(points);
    }

    private static SafariStatsPayload read(FriendlyByteBuf buf) {
        int version = buf.readVarInt();
        // Throwing here stops decoding before any counters are read from a buffer laid out
        // differently.
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: stats wire version mismatch (got " + version
                    + ", expected " + WIRE_VERSION + "). Server and client run different versions of the mod.");
        }
        int sessions = buf.readVarInt();
        int catches = buf.readVarInt();
        int shinies = buf.readVarInt();
        int bestSession = buf.readVarInt();
        long secondsHunted = buf.readVarLong();
        int species = buf.readVarInt();
        int points = buf.readVarInt();
        // Values arrive exactly as encoded, in the same order as write.
        return new SafariStatsPayload(sessions, catches, shinies, bestSession, secondsHunted, species, points);
    }

    @Override
    public Type<SafariStatsPayload> type() {
        return TYPE;
    }
}
