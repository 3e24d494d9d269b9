// Stand-in for Minecraft's Mob: a living entity with equipment drop chances.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public void setYHeadRot(float rotation) {}
}
