// Stand-in for Minecraft's DamageSource: a damage type and the entities that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }

    public boolean is(TagKey<DamageType> tag) { return DamageTypes.isIn(type, tag); }

    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    /** Caused by a player in creative mode, whose hits reach even invulnerable entities. */
    public boolean isCreativePlayer() { return causingEntity instanceof Player player && player.getAbilities().instabuild; }
}
