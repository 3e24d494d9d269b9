// Stand-in for Minecraft's FireChargeItem: the item kind of a fire charge.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Properties properties) { super(properties); }
}
