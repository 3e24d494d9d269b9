// Stand-in for Minecraft's Items: the vanilla items the mods name, the buckets and a hoe.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));
    // Named by the Safari shop's default offers (cooking ingredients).
    static {
        // These are plain items stacking to 64 here, unlike Minecraft, where eggs and honey
        // bottles stack to 16, milk buckets to 1, and each has its own class.
        for (String plain : new String[] {"honey_bottle", "sugar", "egg", "wheat", "milk_bucket"}) register(plain, new Item(new Item.Properties()));
        register("wooden_hoe", new HoeItem(new Item.Properties().stacksTo(1)));
    }

    private Items() {}

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }
}
