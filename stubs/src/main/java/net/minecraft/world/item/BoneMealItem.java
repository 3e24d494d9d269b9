// Stand-in for Minecraft's BoneMealItem: the item kind of bone meal.
package net.minecraft.world.item;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) { super(properties); }
}
