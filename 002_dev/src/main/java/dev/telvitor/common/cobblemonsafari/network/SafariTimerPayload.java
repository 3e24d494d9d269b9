/*
 * Sends the Safari countdown state as a small versioned payload: whether a timer is active, the
 * ticks remaining, whether it is running and the ticks granted. write and read handle the four
 * fields in the same order after WIRE_VERSION, and inactive() builds the all-off state with zero
 * ticks.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SafariTimerPayload(boolean active, int remainingTicks, boolean running, int grantedTicks) implements CustomPacketPayload {

    /** Written first and checked on read; must be bumped whenever the wire format changes. */
    public static final int WIRE_VERSION = 2;

    public static final Type<SafariTimerPayload> TYPE = new Type<>(CobblemonSafari.id("timer"));

    public static final StreamCodec<FriendlyByteBuf, SafariTimerPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            SafariTimerPayload::read
    );

    public static SafariTimerPayload inactive() {
        return new SafariTimerPayload(false, 0, false, 0);
    }

    /**
     * The order version, active, remainingTicks, running, grantedTicks is the wire format;
     * changing it means changing read to match and bumping WIRE_VERSION.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(WIRE_VERSION);
        buf.writeBoolean(active);
        // Tick counts are VarInts: one byte below 128 ticks, up to five bytes for large or
        // negative values.
        buf.writeVarInt(remainingTicks);
        buf.writeBoolean(running);
        buf.writeVarInt(grantedTicks);
    }

    private static SafariTimerPayload read(FriendlyByteBuf buf) {
        int version = buf.readVarInt();
        if (version != WIRE_VERSION) {
            // Abort the whole packet decode rather than reading a format this side does not know.
            throw new IllegalStateException("Cobblemon Safari: timer wire version mismatch (got "
                    + version + ", expected " + WIRE_VERSION + "). Server and client run different versions of the mod.");
        }
        boolean active = buf.readBoolean();
        int remainingTicks = buf.readVarInt();
        boolean running = buf.readBoolean();
        int grantedTicks = buf.readVarInt();
        // With no lists to bound, the version match is the only check before the record is built.
        return new SafariTimerPayload(active, remainingTicks, running, grantedTicks);
    }

    @Override
    public Type<SafariTimerPayload> type() {
        return TYPE;
    }
}
