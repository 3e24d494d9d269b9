// Stand-in for Minecraft's CustomData: an item stack's free-form NBT, kept as an immutable copy.
package net.minecraft.world.item.component;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(copy);
        if (copy.isEmpty()) stack.remove(type);
        else stack.set(type, new CustomData(copy));
    }

    public <T> DataResult<T> read(MapCodec<T> codec) { return codec.decode(NbtOps.INSTANCE, tag::get); }

    public CompoundTag copyTag() { return tag.copy(); }

    public boolean contains(String key) { return tag.contains(key); }

    public boolean isEmpty() { return tag.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof CustomData c && tag.equals(c.tag); }

    @Override public int hashCode() { return tag.hashCode(); }

    @Override public String toString() { return tag.toString(); }
}
