/*
 * Defines the client-to-server request to buy a shop entry and how it is serialized. The codec
 * sends encoding through write and decoding through read. On the wire the payload is a version
 * tag, then the index, price and rotation, then a count-prefixed list of id strings. Read throws
 * on a different version or on a list count outside 0 to 32.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * C2S request to buy one shop entry. It carries the entry index, the price and the
 * {@link SafariShopPayload} rotation the client saw, and the player's preferred choices.
 */
public record SafariShopBuyPayload(int index, int expectedPrice, long rotation, List<String> preferred)
        implements CustomPacketPayload {

    /**
     * Written first and checked first, so a peer using a different value fails to decode instead
     * of misreading the fields.
     */
    public static final int WIRE_VERSION = 2;
    /** Decode bound for the preferred list. */
    private static final int MAX_PREFERRED = 32;
    /**
     * Applied to both writeUtf and readUtf, so sender and receiver enforce the same per-id length
     * cap.
     */
    private static final int MAX_ID_LENGTH = 256;

    public static final Type<SafariShopBuyPayload> TYPE = new Type<>(CobblemonSafari.id("shop_buy"));

    public static final StreamCodec<FriendlyByteBuf, SafariShopBuyPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            SafariShopBuyPayload::read);

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(WIRE_VERSION);
        buf.writeVarInt(index);
        buf.writeVarInt(expectedPrice);
        // Field order here must match read exactly, because the buffer carries no field names.
        buf.writeVarLong(rotation);
        // Read rejects counts above MAX_PREFERRED, so senders must keep the list at 32 ids or
        // fewer.
        buf.writeVarInt(preferred.size());
        for (String id : preferred) buf.writeUtf(id, MAX_ID_LENGTH);
    }

    private static SafariShopBuyPayload read(FriendlyByteBuf buf) {
        int version = buf.readVarInt();
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: shop purchase wire version mismatch (got "
                    + version + ", expected " + WIRE_VERSION + ").");
        }
        int index = buf.readVarInt();
        int expectedPrice = buf.readVarInt();
        long rotation = buf.readVarLong();
        int count = buf.readVarInt();
        // A count of 33 throws here, and 0 yields an empty list. The negative check also keeps the
        // ArrayList capacity valid.
        if (count < 0 || count > MAX_PREFERRED) {
            throw new IllegalStateException("Cobblemon Safari: shop purchase lists " + count + " choices");
        }
        List<String> preferred = new ArrayList<>(count);
        for (int i = 0; i < count; i++) preferred.add(buf.readUtf(MAX_ID_LENGTH));
        // List.copyOf makes the decoded list unmodifiable.
        return new SafariShopBuyPayload(index, expectedPrice, rotation, List.copyOf(preferred));
    }

    @Override
    public Type<SafariShopBuyPayload> type() {
        return TYPE;
    }
}
