/*
 * Carries one dimension's Safari rules as a custom network payload: allowed ball ids, block
 * protection flags, placeable block ids, a harvest bit mask and rest house columns. CODEC sends
 * encoding through write and decoding through read. read must consume the fields in exactly the
 * order write emits them, starting with WIRE_VERSION. read checks each list length before
 * allocating and returns unmodifiable copies, so receivers cannot alter a decoded payload's lists.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SafariRulesPayload(ResourceLocation dimension, List<ResourceLocation> allowedBalls,
                                 boolean protectBlocks, boolean exemptCreativeAndSpectator,
                                 List<ResourceLocation> placeableBlocks, int harvestMask,
                                 List<HouseColumn> restHouses) implements CustomPacketPayload {

    /** Written first and checked on read; must be bumped whenever any field's wire format changes. */
    public static final int WIRE_VERSION = 3;

    /**
     * Upper bound that read accepts for the allowed ball list; a larger or negative length aborts
     * decoding before any list is allocated.
     */
    private static final int MAX_BALLS = 1024;

    public static final Type<SafariRulesPayload> TYPE = new Type<>(CobblemonSafari.id("rules"));

    /**
     * Pairs the private instance writer with the static reader into one StreamCodec over a plain
     * FriendlyByteBuf, which is enough because only ids, flags and numbers are sent.
     */
    public static final StreamCodec<FriendlyByteBuf, SafariRulesPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            SafariRulesPayload::read
    );

    /**
     * Read-side caps for placeable block ids and rest house columns, checked the same way as
     * MAX_BALLS.
     */
    private static final int MAX_PLACEABLE = 1024;
    private static final int MAX_HOUSES = 256;

    /**
     * The field order here is the wire format: version, dimension, balls, two flags, placeable
     * blocks, mask, houses. Reordering or adding a field means mirroring it in read and bumping
     * WIRE_VERSION.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(WIRE_VERSION);
        buf.writeResourceLocation(dimension);
        buf.writeVarInt(allowedBalls.size());
        for (ResourceLocation ball : allowedBalls) {
            buf.writeResourceLocation(ball);
        }
        buf.writeBoolean(protectBlocks);
        buf.writeBoolean(exemptCreativeAndSpectator);
        buf.writeVarInt(placeableBlocks.size());
        for (ResourceLocation block : placeableBlocks) {
            buf.writeResourceLocation(block);
        }
        // The mask goes out as a VarInt, which takes one byte for values below 128 but five bytes
        // if the int's top bit is set.
        buf.writeVarInt(harvestMask);
        buf.writeVarInt(restHouses.size());
        for (HouseColumn h : restHouses) {
            buf.writeVarInt(h.x());
            buf.writeVarInt(h.z());
            // Heights use fixed four-byte ints while x and z use VarInts, so read must call
            // readInt for these two and readVarInt for the coordinates.
            buf.writeInt(h.minY());
            buf.writeInt(h.maxY());
        }
    }

    private static SafariRulesPayload read(FriendlyByteBuf buf) {
        int version = buf.readVarInt();
        if (version != WIRE_VERSION) {
            // Abort the whole packet decode rather than reading a format this side does not know.
            throw new IllegalStateException("Cobblemon Safari: rules wire version mismatch (got "
                    + version + ", expected " + WIRE_VERSION + "). Server and client run different versions of the mod.");
        }
        ResourceLocation dimension = buf.readResourceLocation();
        int count = buf.readVarInt();
        // The count is rejected before new ArrayList(count) runs, so a corrupt length cannot force
        // a huge allocation; 0 is allowed and yields an empty list.
        if (count < 0 || count > MAX_BALLS) {
            throw new IllegalStateException("Cobblemon Safari: invalid allowed ball count " + count);
        }
        List<ResourceLocation> allowedBalls = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            allowedBalls.add(buf.readResourceLocation());
        }
        boolean protectBlocks = buf.readBoolean();
        boolean exemptCreativeAndSpectator = buf.readBoolean();
        int pc = buf.readVarInt();
        if (pc < 0 || pc > MAX_PLACEABLE) {
            throw new IllegalStateException("Cobblemon Safari: invalid placeable block count " + pc);
        }
        List<ResourceLocation> placeableBlocks = new ArrayList<>(pc);
        for (int i = 0; i < pc; i++) {
            placeableBlocks.add(buf.readResourceLocation());
        }
        int harvestMask = buf.readVarInt();
        int hc = buf.readVarInt();
        if (hc < 0 || hc > MAX_HOUSES) {
            throw new IllegalStateException("Cobblemon Safari: invalid rest house count " + hc);
        }
        List<HouseColumn> houses = new ArrayList<>(hc);
        for (int i = 0; i < hc; i++) {
            // Java evaluates constructor arguments left to right, so these four reads line up with
            // the x, z, minY, maxY order that write uses.
            houses.add(new HouseColumn(buf.readVarInt(), buf.readVarInt(), buf.readInt(), buf.readInt()));
        }
        // List.copyOf returns unmodifiable lists, so the record handed to receivers cannot be
        // mutated through its list fields.
        return new SafariRulesPayload(dimension, List.copyOf(allowedBalls), protectBlocks, exemptCreativeAndSpectator,
                List.copyOf(placeableBlocks), harvestMask, List.copyOf(houses));
    }

    @Override
    public Type<SafariRulesPayload> type() {
        return TYPE;
    }

    /**
     * One rest house, given as an x,z position with a y range from minY to maxY.
     */
    public record HouseColumn(int x, int z, int minY, int maxY) {
    }
}
