/*
 * Carries a client's chosen wall screen settings to the server, encoded as a version varint, three
 * int coordinates, then the content ordinal and tilt as varints. The codec only moves bytes;
 * decoding keeps the ordinal and tilt as raw integers without resolving or range-checking them.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: the chosen wall screen settings (content ordinal and tilt) for the screen
 * at a block position.
 */
public record SafariWallScreenSetPayload(
        BlockPos pos,
        int contentOrdinal,
        int tilt
) implements CustomPacketPayload {

    /** Wire-format version. Bumped with the layout so mismatched mod jars fail loudly. */
    public static final int WIRE_VERSION = 1;

    public static final Type<SafariWallScreenSetPayload> TYPE =
            new Type<>(CobblemonSafari.id("wall_screen_set"));

    public static final StreamCodec<FriendlyByteBuf, SafariWallScreenSetPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            SafariWallScreenSetPayload::read
    );

    private void write(final FriendlyByteBuf buf) {
        buf.writeVarInt(WIRE_VERSION);
        buf.writeInt(this.pos.getX());
        buf.writeInt(this.pos.getY());
        buf.writeInt(this.pos.getZ());
        // Sent as a bare ordinal, so the number only maps to a content value while both sides
        // share the same enum order.
        buf.writeVarInt(this.contentOrdinal);
        buf.writeVarInt(this.tilt);
    }

    private static SafariWallScreenSetPayload read(final FriendlyByteBuf buf) {
        final int version = buf.readVarInt();
        // The version is read first so that a different layout is rejected before its bytes are
        // misread as coordinates.
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: wall screen settings wire" +
                    " version mismatch (got " + version + ", expected " + WIRE_VERSION + ").");
        }
        // The fields must be read in exactly the order write() emits them: x, y, z, ordinal, tilt.
        final BlockPos pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        final int contentOrdinal = buf.readVarInt();
        final int tilt = buf.readVarInt();
        return new SafariWallScreenSetPayload(pos, contentOrdinal, tilt);
    }

    @Override
    public Type<SafariWallScreenSetPayload> type() {
        return TYPE;
    }
}
