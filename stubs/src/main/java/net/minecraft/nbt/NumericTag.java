// Stand-in for Minecraft's NumericTag: a number-valued NBT tag.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    default int getAsInt() { return getAsNumber().intValue(); }

    default long getAsLong() { return getAsNumber().longValue(); }

    default double getAsDouble() { return getAsNumber().doubleValue(); }

    default float getAsFloat() { return getAsNumber().floatValue(); }

    default byte getAsByte() { return getAsNumber().byteValue(); }
}
