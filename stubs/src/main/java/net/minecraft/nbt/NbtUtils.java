// Stand-in for Minecraft's NbtUtils: UUIDs as four-int arrays; block states as {Name, Properties}.
package net.minecraft.nbt;

import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.getAsIntArray().length != 4) {
            throw new IllegalArgumentException("Expected a UUID int array, got " + tag);
        }
        int[] v = array.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /**
     * Reads {Name, Properties}. A block the stand-in does not define (a vanilla block named only in
     * data, such as a structure's palette) is registered as a plain block under its id.
     */
    public static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.parse(tag.getString("Name"));
        Block block = BuiltInRegistries.BLOCK.get(id);
        // Minecraft returns air's default state for an unknown id instead of registering anything.
        if (block == null) block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of()));
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            if (properties.contains(property.getName())) state = withValue(state, property, properties.getString(property.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getProperties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.getProperties()) properties.putString(property.getName(), valueName(state, property));
            tag.put("Properties", properties);
        }
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
