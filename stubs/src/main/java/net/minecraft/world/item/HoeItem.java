// Stand-in for Minecraft's HoeItem: the item kind of a hoe.
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(Properties properties) { super(properties); }
}
