// Stand-in for Minecraft's ItemStack: an item, a count and data components; sent over the network by item id.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** An empty stack travels as a count of 0. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::write, ItemStack::read);
    /** Like the optional codec, but an empty stack is refused. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // This stub throws IllegalArgumentException here and IllegalStateException on
                // decode, where Minecraft throws EncoderException and DecoderException.
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                write(buf, stack);
            },
            buf -> {
                ItemStack stack = read(buf);
                if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
                return stack;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return !isEmpty() && BuiltInRegistries.ITEM.wrapAsHolder(item).is(tag); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    /**
     * Reads only the item's default, ignoring any MAX_STACK_SIZE component set on the stack,
     * unlike Minecraft, which takes the size from that component.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public Component getHoverName() { return isEmpty() ? Component.translatable("block.minecraft.air") : item.getName(this); }

    /**
     * Only components set on this stack are seen, unlike Minecraft, where a stack also carries its
     * item's default components.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        @SuppressWarnings("unchecked") T old = (T) components.remove(type);
        return old;
    }

    /** The lines that hovering the stack shows: its name in its rarity's colour, then the item's own lines for its data. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.empty().append(getHoverName()).withStyle(getItem().rarity().color()));
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) return;
        // Only the item id and CUSTOM_DATA are written, unlike Minecraft, which sends every
        // changed component, so other components are lost in transit.
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        buf.writeBoolean(data != null);
        if (data != null) writeTag(buf, data.copyTag());
    }

    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        if (buf.readBoolean()) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(readTag(buf)));
        return stack;
    }

    private static void writeTag(FriendlyByteBuf buf, CompoundTag tag) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            tag.write(new java.io.DataOutputStream(bytes));
            byte[] raw = bytes.toByteArray();
            buf.writeVarInt(raw.length);
            for (byte b : raw) buf.writeByte(b);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static CompoundTag readTag(FriendlyByteBuf buf) {
        byte[] raw = new byte[buf.readVarInt()];
        for (int i = 0; i < raw.length; i++) raw[i] = buf.readByte();
        try {
            return (CompoundTag) net.minecraft.nbt.Tag.read((byte) net.minecraft.nbt.Tag.TAG_COMPOUND, new java.io.DataInputStream(new java.io.ByteArrayInputStream(raw)));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
