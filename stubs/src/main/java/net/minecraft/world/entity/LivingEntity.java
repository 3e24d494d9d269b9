// Stand-in for Minecraft's LivingEntity: effects, held items, invulnerability, health and incoming damage.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean invulnerable;
    private final Brain<?> brain = new Brain<>(java.util.List.of());

    protected LivingEntity() {}

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    private float yBodyRot;
    private float yHeadRot;

    public Brain<?> getBrain() { return brain; }

    public void setYBodyRot(float rotation) { this.yBodyRot = rotation; }

    @Override public void setYHeadRot(float rotation) { this.yHeadRot = rotation; }

    /**
     * The new instance replaces any earlier one and true always comes back, while the game checks
     * that the entity can take the effect and merges it with one it already has.
     */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    /** Counts effects down, as the living entity's tick does. */
    @Override public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerable() { return invulnerable; }

    private float health = 20.0F;

    public float getHealth() { return health; }

    /**
     * Damage reaching the entity: the loaders' damage events may refuse it (Fabric's ALLOW_DAMAGE, NeoForge's
     * incoming-damage event), then it comes off the health; at 0 the entity dies. Returns whether it was hurt.
     */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (level().isClientSide() || health <= 0.0F) return false;
        if (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()) return false;
        if (!net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source)).isCanceled()) return false;
        // The amount comes off unreduced here, while the game applies armour, absorption and the
        // ticks of hurt invulnerability first.
        health = Math.max(health - amount, 0.0F);
        return true;
    }
}
