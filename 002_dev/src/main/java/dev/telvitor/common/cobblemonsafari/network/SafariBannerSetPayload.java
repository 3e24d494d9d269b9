package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: "set the design of the banner at this position to this one".
 */
public record SafariBannerSetPayload(BlockPos pos, String design) implements CustomPacketPayload {

    /** Bump whenever the wire format changes; the decoder refuses other versions instead of garbling. */
    public static final int WIRE_VERSION = 1;

    /** Maximum length of the design name on the wire. */
    private static final int MAX_DESIGN_LENGTH = 128;

    public static final Type<SafariBannerSetPayload> TYPE =
            new Type<>(CobblemonSafari.id("banner_set"));

    public static final StreamCodec<FriendlyByteBuf, SafariBannerSetPayload> CODEC =
            StreamCodec.of((buf, payload) -> payload.write(buf), SafariBannerSetPayload::read);

    @Override
    public Type<SafariBannerSetPayload> type() {
        return TYPE;
    }

    private void write(FriendlyByteBuf buf) {
        // Must be written first; read checks it before any other field.
        buf.writeVarInt(WIRE_VERSION);
        // The field order x, y, z, then design must match read exactly.
        buf.writeInt(pos.getX());
        buf.writeInt(pos.getY());
        buf.writeInt(pos.getZ());
        // Designs over MAX_DESIGN_LENGTH fail at encode time, and read enforces the same bound.
        buf.writeUtf(design, MAX_DESIGN_LENGTH);
    }

    private static SafariBannerSetPayload read(FriendlyByteBuf buf) {
        int wireVersion = buf.readVarInt();
        if (wireVersion != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: banner set wire version mismatch (got "
                    + wireVersion + ", expected " + WIRE_VERSION + ").");
        }
        // Arguments are evaluated left to right, giving x, y, z in write order.
        BlockPos pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        String design = buf.readUtf(MAX_DESIGN_LENGTH);
        return new SafariBannerSetPayload(pos, design);
    }
}
