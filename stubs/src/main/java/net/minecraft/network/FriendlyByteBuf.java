// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's wire encodings (VarInt, UTF...).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() { this(new byte[64], 0); }

    /** A buffer to read the given bytes. */
    public FriendlyByteBuf(byte[] bytes) { this(bytes.clone(), bytes.length); }

    private FriendlyByteBuf(byte[] data, int writerIndex) {
        this.data = data;
        this.writerIndex = writerIndex;
    }

    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2 + 16);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer (" + writerIndex + " bytes)");
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | readByte() & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }

    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String value) { return writeUtf(value, Short.MAX_VALUE); }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            // This throws IllegalArgumentException, where Minecraft throws Netty's
            // EncoderException for a string over the limit.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String readUtf() { return readUtf(Short.MAX_VALUE); }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3 || length > readableBytes()) {
            // Bad lengths throw IllegalStateException here, where Minecraft throws Netty's
            // DecoderException with its own messages.
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + length);
        }
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
