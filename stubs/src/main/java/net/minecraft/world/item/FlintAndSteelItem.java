// Stand-in for Minecraft's FlintAndSteelItem: the item kind of flint and steel.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) { super(properties); }
}
