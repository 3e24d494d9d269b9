// Stand-in for Minecraft's Items: the vanilla items the mods name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new Item(new Item.Properties()));
    // Named by the Safari shop's default offers (cooking ingredients).
    static {
        for (String plain : new String[] {"honey_bottle", "sugar", "egg", "wheat", "milk_bucket"}) register(plain, new Item(new Item.Properties()));
    }

    private Items() {}

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }
}
