// Stand-in for Minecraft's ListTag: a list of NBT tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int index) { return list.get(index); }

    @Override public int size() { return list.size(); }

    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }

    /**
     * Any tag type is accepted, unlike Minecraft, which throws UnsupportedOperationException when
     * the type differs from the list's.
     */
    @Override public void add(int index, Tag tag) { list.add(index, tag); }

    @Override public Tag remove(int index) { return list.remove(index); }

    /**
     * A negative index throws in these getters, unlike Minecraft, which returns the empty default.
     */
    public CompoundTag getCompound(int index) {
        return index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int index) { return index < size() && get(index) instanceof ListTag l ? l : new ListTag(); }

    public String getString(int index) { return index < size() ? get(index).getAsString() : ""; }

    public int getInt(int index) { return index < size() && get(index) instanceof NumericTag n ? n.getAsInt() : 0; }

    public byte getElementType() { return list.isEmpty() ? TAG_END : list.getFirst().getId(); }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag readBody(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        ListTag out = new ListTag();
        for (int i = 0; i < size; i++) out.add(Tag.read(type, in));
        return out;
    }
}
