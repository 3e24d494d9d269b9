// Stand-in for Minecraft's Tag: one NBT value, with the binary form NbtIo reads and writes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    byte getId();

    Tag copy();

    default String getAsString() { return toString(); }

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_LONG -> LongTag.valueOf(in.readLong());
            case TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_INT_ARRAY -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new IntArrayTag(values);
            }
            case TAG_LIST -> ListTag.readBody(in);
            case TAG_COMPOUND -> CompoundTag.readBody(in);
            // Short, byte array, long array and end ids fail here, though Minecraft reads all of
            // them.
            default -> throw new IOException("Unsupported NBT tag id " + id);
        };
    }
}
