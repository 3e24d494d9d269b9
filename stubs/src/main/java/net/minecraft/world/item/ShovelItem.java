// Stand-in for Minecraft's ShovelItem: the item kind of a shovel.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Properties properties) { super(properties); }
}
