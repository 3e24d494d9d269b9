// Stand-in for Minecraft's NbtOps: NBT as a DataFixerUpper data format.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    /**
     * Gives an empty compound here, unlike Minecraft, whose NbtOps gives the end tag as its empty
     * value.
     */
    @Override public Tag empty() { return new CompoundTag(); }

    @Override public Tag createNumeric(Number value) {
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Double d) return DoubleTag.valueOf(d);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        return IntTag.valueOf(value.intValue());
    }

    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }

    @Override public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override public Tag createMap(Map<Tag, Tag> values) {
        CompoundTag out = new CompoundTag();
        values.forEach((k, v) -> out.put(k.getAsString(), v));
        return out;
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<MapLike<Tag>> getMap(Tag input) {
        return input instanceof CompoundTag c ? DataResult.success(c::get) : DataResult.error(() -> "Not a compound: " + input);
    }
}
