package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.block.WallScreenContent;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: open the wall screen settings at a block position, with its current
 * content and tilt.
 *
 * <p>The wire format is versioned like every payload here — a mismatched client fails to
 * decode with a clear message.</p>
 */
public record SafariWallScreenOpenPayload(BlockPos pos, WallScreenContent content, int tilt)
        implements CustomPacketPayload {

    /** Wire-format version. Bumped with the layout so mismatched mod jars fail loudly. */
    public static final int WIRE_VERSION = 1;

    public static final Type<SafariWallScreenOpenPayload> TYPE =
            new Type<>(CobblemonSafari.id("wall_screen_open"));

    public static final StreamCodec<FriendlyByteBuf, SafariWallScreenOpenPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            SafariWallScreenOpenPayload::read
    );

    private void write(final FriendlyByteBuf buf) {
        buf.writeVarInt(WIRE_VERSION);
        // The position is three plain ints (12 bytes), the same layout the set payload uses.
        buf.writeInt(this.pos.getX());
        buf.writeInt(this.pos.getY());
        buf.writeInt(this.pos.getZ());
        // The content goes as its ordinal, so renumbering WallScreenContent changes what an
        // ordinal means on the wire.
        buf.writeVarInt(this.content.ordinal());
        buf.writeVarInt(this.tilt);
    }

    private static SafariWallScreenOpenPayload read(final FriendlyByteBuf buf) {
        final int version = buf.readVarInt();
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: wall screen open wire version"
                    + " mismatch (got " + version + ", expected " + WIRE_VERSION + ")."
                    + " Server and client run different versions of the mod.");
        }
        final BlockPos pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        final int contentOrdinal = buf.readVarInt();
        // An ordinal this side's enum does not know fails decoding here instead of producing a
        // null content.
        final WallScreenContent content = WallScreenContent.byOrdinal(contentOrdinal);
        if (content == null) {
            throw new IllegalStateException("Cobblemon Safari: unknown wall screen content "
                    + contentOrdinal);
        }
        // Tilt is not range-checked during decode; any value the sender wrote arrives unchanged.
        final int tilt = buf.readVarInt();
        return new SafariWallScreenOpenPayload(pos, content, tilt);
    }

    @Override
    public Type<SafariWallScreenOpenPayload> type() {
        return TYPE;
    }
}
