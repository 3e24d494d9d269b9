// Stand-in for Minecraft's AxeItem: the item kind of an axe.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) { super(properties); }
}
