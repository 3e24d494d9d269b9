/*
 * Encodes the bounty board for the network. write sends the version, the enabled flag and the
 * count, then for each bounty its kind ordinal, target, count, reward and that bounty's progress.
 * read checks the version, bounds the count, rejects unknown kinds and rebuilds the two lists in
 * parallel. Both sides must keep this field order.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.bounty.Bounty;
import dev.telvitor.common.cobblemonsafari.bounty.BountyKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The board of bounties with the player's progress on each.
 *
 * @param enabled whether the bounty system is switched on
 * @param bounties the bounties on the board
 * @param progress the player's progress, one value per bounty in the same order
 */
public record SafariBountiesPayload(boolean enabled, List<Bounty> bounties, List<Integer> progress)
        implements CustomPacketPayload {
    /** Checked on read, so mismatched mod versions fail with a clear message. */
    public static final int WIRE_VERSION = 3;

    /**
     * Any count read above this, or a negative one, throws before the lists are allocated.
     */
    private static final int MAX_BOUNTIES = 64;

    public static final Type<SafariBountiesPayload> TYPE =
            new Type<>(CobblemonSafari.id("bounties"));

    public static final StreamCodec<FriendlyByteBuf, SafariBountiesPayload> CODEC =
            StreamCodec.of(
                    (buffer, payload) -> payload.write(buffer),
                    SafariBountiesPayload::read);

    private void write(FriendlyByteBuf buffer) {
        buffer.writeVarInt(WIRE_VERSION);
        buffer.writeBoolean(enabled);
        buffer.writeVarInt(bounties.size());
        for (int i = 0; i < bounties.size(); i++) {
            Bounty bounty = bounties.get(i);
            // Kinds travel as ordinals, so both sides need the BountyKind constants in the same
            // order.
            buffer.writeVarInt(bounty.kind().ordinal());
            buffer.writeUtf(bounty.target());
            buffer.writeVarInt(bounty.count());
            buffer.writeVarInt(bounty.reward());
            // Progress is looked up by the bounty's index: a shorter progress list makes this get
            // throw, and extra values are never sent.
            buffer.writeVarInt(progress.get(i));
        }
    }

    private static SafariBountiesPayload read(FriendlyByteBuf buffer) {
        // The version comes first, so a peer on another format fails here with a readable message
        // instead of on misread fields.
        int version = buffer.readVarInt();
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: bounties wire version mismatch (got "
                    + version + ", expected " + WIRE_VERSION + "). Server and client run "
                    + "different versions of the mod.");
        }
        boolean enabled = buffer.readBoolean();
        int size = buffer.readVarInt();
        if (size < 0 || size > MAX_BOUNTIES) {
            throw new IllegalStateException("Cobblemon Safari: invalid bounty count " + size);
        }
        BountyKind[] kinds = BountyKind.values();
        List<Bounty> bounties = new ArrayList<>(size);
        List<Integer> progress = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int kind = buffer.readVarInt();
            if (kind < 0 || kind >= kinds.length) {
                throw new IllegalStateException("Cobblemon Safari: unknown bounty kind " + kind);
            }
            // Java evaluates arguments left to right, which keeps these reads in the order target,
            // count, reward that write used.
            bounties.add(new Bounty(
                    kinds[kind], buffer.readUtf(), buffer.readVarInt(), buffer.readVarInt()));
            progress.add(buffer.readVarInt());
        }
        // List.copyOf gives the record unmodifiable lists.
        return new SafariBountiesPayload(enabled, List.copyOf(bounties), List.copyOf(progress));
    }

    @Override
    public Type<SafariBountiesPayload> type() {
        return TYPE;
    }
}
