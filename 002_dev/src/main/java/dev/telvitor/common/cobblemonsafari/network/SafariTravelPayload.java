package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Server -> client: a step of a travel outing, with enough details for the overlay to draw it.
 *
 * <ul>
 *   <li>{@code START} opens an outing: {@link #scene()} picks the scene set, {@code biomeKey} and
 *       {@code directionKey} describe where it goes, {@code timeoutTicks} how long it lasts, and
 *       — for flights — which entity is riding ({@code actorId}) plus its camera pose.</li>
 *   <li>a {@code SHOT} frame carries a flight frame (with the rider's camera pose), or a plain
 *       black frame.</li>
 *   <li>{@code END} closes the outing.</li>
 * </ul>
 *
 * <p>The wire format is versioned (a mismatched client fails to decode with a clear message)
 * and bounds the biome key and the direction key on both encode and decode.</p>
 */
public record SafariTravelPayload(
        Kind kind,
        Scene scene,
        String biomeKey,
        String directionKey,
        int timeoutTicks,
        int actorId,
        Vec3 camera,
        Vec3 look) implements CustomPacketPayload {

    /** Wire-format version. Bumped with the layout so mismatched mod jars fail loudly. */
    public static final int WIRE_VERSION = 2;

    /** Maximum length of the biome and direction keys on the wire. */
    private static final int MAX_KEY_LENGTH = 256;

    /** {@code actorId} value meaning "no entity attached". */
    public static final int NO_ACTOR = -1;

    /** Which scene set the overlay draws an outing from. */
    public enum Scene {
        /** Surface scenes. */
        LANDSCAPE,
        /** Underground scenes. */
        CAVE,
        /** Flight scenes. */
        FLIGHT
    }

    /**
     * Ordinals go on the wire as one byte, so reordering or adding constants changes the layout
     * and needs a WIRE_VERSION bump.
     */
    public enum Kind { START, SHOT, END }

    public static final Type<SafariTravelPayload> TYPE =
            new Type<>(CobblemonSafari.id("travel"));

    public static final StreamCodec<FriendlyByteBuf, SafariTravelPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            SafariTravelPayload::read
    );

    public static SafariTravelPayload start(
            final Scene scene, final String biomeKey, final String directionKey,
            final int timeoutTicks) {
        return new SafariTravelPayload(
                Kind.START, scene, biomeKey, directionKey, timeoutTicks, NO_ACTOR, Vec3.ZERO, Vec3.ZERO);
    }

    /** A flight outing: the riding entity's id plus its camera pose. */
    public static SafariTravelPayload startFlight(
            final String biomeKey, final String directionKey, final int timeoutTicks,
            final int actorId, final Vec3 camera, final Vec3 look) {
        return new SafariTravelPayload(
                Kind.START, Scene.FLIGHT, biomeKey, directionKey, timeoutTicks, actorId, camera, look);
    }

    /**
     * A shot is always tagged FLIGHT with empty keys and a zero timeout; only actorId and the pose
     * carry data.
     */
    public static SafariTravelPayload shot(
            final int actorId, final Vec3 camera, final Vec3 look) {
        return new SafariTravelPayload(
                Kind.SHOT, Scene.FLIGHT, "", "", 0, actorId, camera, look);
    }

    /** A plain black frame: a shot with no actor and a zero camera pose. */
    public static SafariTravelPayload black() {
        return shot(NO_ACTOR, Vec3.ZERO, Vec3.ZERO);
    }

    /**
     * LANDSCAPE fills the scene so it is never null, since write calls ordinal() on it.
     */
    public static SafariTravelPayload end() {
        return new SafariTravelPayload(
                Kind.END, Scene.LANDSCAPE, "", "", 0, NO_ACTOR, Vec3.ZERO, Vec3.ZERO);
    }

    private void write(final FriendlyByteBuf buf) {
        // The version goes first so read can reject a mismatch before parsing anything else.
        buf.writeVarInt(WIRE_VERSION);
        // Field order here must match read exactly; scene is sent even on SHOT and END.
        buf.writeByte(this.kind.ordinal());
        buf.writeByte(this.scene.ordinal());
        // An oversized key throws here instead of being sent.
        buf.writeUtf(this.biomeKey, MAX_KEY_LENGTH);
        // Read applies the same 256 bound, so both sides reject the same oversized keys.
        buf.writeUtf(this.directionKey, MAX_KEY_LENGTH);
        buf.writeVarInt(this.timeoutTicks);
        // A fixed int costs 4 bytes for NO_ACTOR (-1), where a VarInt would take 5.
        buf.writeInt(this.actorId);
        writeVec(buf, this.camera);
        writeVec(buf, this.look);
    }

    private static SafariTravelPayload read(final FriendlyByteBuf buf) {
        final int version = buf.readVarInt();
        if (version != WIRE_VERSION) {
            throw new IllegalStateException("Cobblemon Safari: travel wire version mismatch "
                    + "(got " + version + ", expected " + WIRE_VERSION
                    + "). Server and client run different versions of the mod.");
        }
        // Each enum byte is range-checked, so an unknown constant throws instead of overrunning
        // the array.
        final Kind kind = constant(Kind.values(), buf.readByte(), "kind");
        final Scene scene = constant(Scene.values(), buf.readByte(), "scene");
        final String biomeKey = buf.readUtf(MAX_KEY_LENGTH);
        final String directionKey = buf.readUtf(MAX_KEY_LENGTH);
        final int timeoutTicks = buf.readVarInt();
        final int actorId = buf.readInt();
        final Vec3 camera = readVec(buf);
        final Vec3 look = readVec(buf);
        return new SafariTravelPayload(
                kind, scene, biomeKey, directionKey, timeoutTicks, actorId, camera, look);
    }

    /**
     * Three doubles are 24 bytes per vector, so camera plus look add 48 bytes.
     */
    private static void writeVec(final FriendlyByteBuf buf, final Vec3 vec) {
        buf.writeDouble(vec.x);
        buf.writeDouble(vec.y);
        buf.writeDouble(vec.z);
    }

    private static Vec3 readVec(final FriendlyByteBuf buf) {
        final double x = buf.readDouble();
        final double y = buf.readDouble();
        final double z = buf.readDouble();
        return new Vec3(x, y, z);
    }

    /** Resolves an enum ordinal from the wire, failing loudly on a mismatched jar instead of
     *  overrunning the array. */
    private static <E extends Enum<E>> E constant(final E[] values, final int ordinal,
            final String field) {
        // Negatives are rejected too: readByte is signed, so a byte above 127 arrives negative.
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IllegalStateException("Cobblemon Safari: travel payload has an unknown "
                    + field + " (" + ordinal + "). Server and client run different versions"
                    + " of the mod.");
        }
        return values[ordinal];
    }

    @Override
    public Type<SafariTravelPayload> type() {
        return TYPE;
    }
}
