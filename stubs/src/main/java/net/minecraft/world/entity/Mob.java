// Stand-in for Minecraft's Mob: a living entity with navigation, equipment drop chances and an AI switch.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    /**
     * Navigation is fixed here, while the game's mobs each build their own through
     * createNavigation.
     */
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public PathNavigation getNavigation() { return navigation; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public boolean isNoAi() { return noAi; }
}
