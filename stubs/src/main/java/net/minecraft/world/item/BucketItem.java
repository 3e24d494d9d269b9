// Stand-in for Minecraft's BucketItem: the item kind of a bucket.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) { super(properties); }
}
