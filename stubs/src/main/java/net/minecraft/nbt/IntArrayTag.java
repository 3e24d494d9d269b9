// Stand-in for Minecraft's IntArrayTag: an int array NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) { this.values = values; }

    public int[] getAsIntArray() { return values; }

    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override public Tag copy() { return new IntArrayTag(values.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(values, t.values); }

    @Override public int hashCode() { return Arrays.hashCode(values); }

    /**
     * Prints [1, 2, 3], not Minecraft's SNBT form [I;1,2,3].
     */
    @Override public String toString() { return Arrays.toString(values); }
}
