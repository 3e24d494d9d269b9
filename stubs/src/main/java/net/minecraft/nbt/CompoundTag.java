// Stand-in for Minecraft's CompoundTag: named NBT values in insertion order.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, unlike Minecraft's CompoundTag, whose HashMap gives no fixed
     * key order when written or printed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * A null value is stored here, unlike Minecraft, which throws IllegalArgumentException for a
     * null tag.
     */
    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }

    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }

    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }

    public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }

    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }

    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public void putUUID(String key, UUID value) { put(key, NbtUtils.createUUID(value)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == 99 && tag instanceof NumericTag;
    }

    public void remove(String key) { tags.remove(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    private NumericTag number(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public int getInt(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }

    public long getLong(String key) { NumericTag n = number(key); return n == null ? 0L : n.getAsLong(); }

    public byte getByte(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsByte(); }

    public float getFloat(String key) { NumericTag n = number(key); return n == null ? 0F : n.getAsFloat(); }

    public double getDouble(String key) { NumericTag n = number(key); return n == null ? 0D : n.getAsDouble(); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }

    public UUID getUUID(String key) { return NbtUtils.loadUUID(tags.get(key)); }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    static CompoundTag readBody(DataInput in) throws IOException {
        CompoundTag out = new CompoundTag();
        for (byte id = in.readByte(); id != TAG_END; id = in.readByte()) {
            String key = in.readUTF();
            out.put(key, Tag.read(id, in));
        }
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    /**
     * Prints the Java map form {key=value}, not the SNBT form {key:value} that Minecraft prints.
     */
    @Override public String toString() { return tags.toString(); }
}
