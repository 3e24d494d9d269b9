package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: "open the banner-art browser for the banner at this position, whose current art
 * is this design name".
 */
public record SafariBannerOpenPayload(BlockPos pos, String design) implements CustomPacketPayload {

    /** Bump whenever the wire format changes; the decoder refuses other versions instead of garbling. */
    public static final int WIRE_VERSION = 1;

    /** Maximum length of the design name on the wire. */
    private static final int MAX_DESIGN_LENGTH = 128;

    public static final Type<SafariBannerOpenPayload> TYPE =
            new Type<>(CobblemonSafari.id("banner_open"));

    public static final StreamCodec<FriendlyByteBuf, SafariBannerOpenPayload> CODEC =
            StreamCodec.of((buf, payload) -> payload.write(buf), SafariBannerOpenPayload::read);

    @Override
    public Type<SafariBannerOpenPayload> type() {
        return TYPE;
    }

    private void write(FriendlyByteBuf buf) {
        // The version goes first, so the reader can reject a mismatch before reading anything
        // else.
        buf.writeVarInt(WIRE_VERSION);
        // x, y, z are written as plain ints, in the same order read expects.
        buf.writeInt(pos.getX());
        buf.writeInt(pos.getY());
        buf.writeInt(pos.getZ());
        // Encoding fails if the design is longer than MAX_DESIGN_LENGTH; read applies the same
        // limit.
        buf.writeUtf(design, MAX_DESIGN_LENGTH);
    }

    private static SafariBannerOpenPayload read(FriendlyByteBuf buf) {
        int wireVersion = buf.readVarInt();
        if (wireVersion != WIRE_VERSION) {
            // Fail loudly rather than decode garbage coordinates — a version mismatch means the server
            // and the client are running different mod versions.
            throw new IllegalStateException("Cobblemon Safari: banner open wire version mismatch (got "
                    + wireVersion + ", expected " + WIRE_VERSION + "). Server and client run different versions of the mod.");
        }
        // Java evaluates arguments left to right, so the three reads come out as x, y, z.
        BlockPos pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        String design = buf.readUtf(MAX_DESIGN_LENGTH);
        return new SafariBannerOpenPayload(pos, design);
    }
}
