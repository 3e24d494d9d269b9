// Stand-in for Minecraft's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        // There is no entity type here, unlike the game's EntityType.ITEM.
        super(null, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    /** Ticks lived. */
    public int getAge() { return age; }

    @Override public void tick() {
        super.tick();
        age++;
    }
}
