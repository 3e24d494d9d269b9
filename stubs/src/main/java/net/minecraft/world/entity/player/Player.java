// Stand-in for Minecraft's Player: a profile, an inventory, abilities; stats are counted on the server player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private boolean secondaryUseActive;

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public int getDimensionChangingDelay() { return 10; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    /** Sprinting, jumping, attacking... tire the player, on the server, unless their game mode keeps them from harm. */
    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    public boolean isCreative() { return abilities.instabuild; }

    /**
     * A melee hit (a left click on the entity): unless the target skips it, it takes player-attack damage from this
     * player of their attack damage, 1 (the stand-in's items carry no attack modifiers).
     */
    public void attack(Entity target) {
        if (!target.skipAttackInteraction(this)) target.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, this, this), 1.0F);
    }

    public boolean isSpectator() { return false; }

    public boolean hasPermissions(int level) { return false; }

    public boolean isSecondaryUseActive() { return secondaryUseActive; }

    public void setShiftKeyDown(boolean sneaking) { this.secondaryUseActive = sneaking; }

    /** Held items live in the inventory: the selected hotbar slot and the offhand. */
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.getItem(Inventory.INVENTORY_SIZE + 4);
        return super.getItemBySlot(slot);
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.setItem(Inventory.INVENTORY_SIZE + 4, stack);
        else super.setItemSlot(slot, stack);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Throws a stack into the world in front of the player. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty() || level == null) return null;
        ItemEntity item = new ItemEntity(level, getX(), getEyePosition().y - 0.3, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    public void displayClientMessage(Component message, boolean overlay) {}

    public void awardStat(Stat<?> stat, int amount) {}

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    public void awardStat(ResourceLocation stat, int amount) { awardStat(Stats.CUSTOM.get(stat), amount); }

    public void awardStat(ResourceLocation stat) { awardStat(stat, 1); }

    public void resetStat(Stat<?> stat) {}

    public void sendSystemMessage(Component message) {}
}
