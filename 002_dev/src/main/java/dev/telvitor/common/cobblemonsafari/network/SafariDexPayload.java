package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The Field Dex: for every habitat, how many of its species the player has caught, against the
 * species in it.
 */
public record SafariDexPayload(List<Habitat> habitats) implements CustomPacketPayload {
    /** Checked on read, so mismatched mod versions fail with a clear message. */
    public static final int WIRE_VERSION = 1;

    /** Upper bound on habitats accepted when reading. */
    private static final int MAX_HABITATS = 64;

    public static final Type<SafariDexPayload> TYPE = new Type<>(CobblemonSafari.id("dex"));

    public static final StreamCodec<FriendlyByteBuf, SafariDexPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> payload.write(buffer),
            SafariDexPayload::read);

    /** One biome's row: what it is, and how much of it there is to catch. */
    public record Habitat(ResourceLocation biome, int caught, int total) {}

    /** Total caught across every habitat. */
    public int caught() {
        // For example, habitats at 3 of 10 and 5 of 12 give 8 caught here and 22 from total().
        int sum = 0;
        for (Habitat habitat : habitats) {
            sum += habitat.caught();
        }
        return sum;
    }

    /** Total in play across every habitat. */
    public int total() {
        int sum = 0;
        for (Habitat habitat : habitats) {
            sum += habitat.total();
        }
        return sum;
    }

    private void write(FriendlyByteBuf buffer) {
        // The version goes first so the reader can reject a mismatch before parsing anything else.
        buffer.writeVarInt(WIRE_VERSION);
        // The writer sends any size, but the reader rejects more than MAX_HABITATS.
        buffer.writeVarInt(habitats.size());
        for (Habitat habitat : habitats) {
            buffer.writeResourceLocation(habitat.biome());
            buffer.writeVarInt(habitat.caught());
            buffer.writeVarInt(habitat.total());
        }
    }

    private static SafariDexPayload read(FriendlyByteBuf buffer) {
        int version = buffer.readVarInt();
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: dex wire version mismatch (got "
                    + version + ", expected " + WIRE_VERSION + "). Server and client run "
                    + "different versions of the mod.");
        }
        int size = buffer.readVarInt();
        // Rejected before the list is sized from the count.
        if (size < 0 || size > MAX_HABITATS) {
            throw new IllegalStateException("Cobblemon Safari: dex payload with " + size + " habitats");
        }

        List<Habitat> habitats = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Arguments are evaluated left to right, matching the write order: biome, caught, then
            // total.
            habitats.add(new Habitat(buffer.readResourceLocation(), buffer.readVarInt(), buffer.readVarInt()));
        }
        return new SafariDexPayload(List.copyOf(habitats));
    }

    @Override
    public Type<SafariDexPayload> type() {
        return TYPE;
    }
}
