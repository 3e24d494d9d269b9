/*
 * A stationary entity that cannot be damaged and gives out SafariEggItem stacks on a main-hand
 * right-click, on the server. It holds a species id, an absolute expiry game time and the UUIDs of
 * players who have taken an egg, and saves all three with the entity. tick fills in the expiry
 * from the configured lifetime if it is unset, and removes the nest once that time passes. take
 * refuses repeat takers unless firstComeFirstServed is on, then resolves the species, hands over
 * the egg, and finally either removes the nest or records the taker.
 */
package dev.telvitor.common.cobblemonsafari.egg;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.spawn.EggSpecies;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An egg nest: right-click to take an egg. By default a nest serves every player once
 * each; with {@code firstComeFirstServed} the first take removes it. The species is set
 * by {@link #setUp}, or drawn on the first take when missing.
 */
public class SafariNestEntity extends Entity {

    /** 20 ticks per second, 60 seconds per minute. */
    private static final long TICKS_PER_MINUTE = Ticks.PER_SECOND * 60L;

    /**
     * Entity save-data keys, read and written only by the two save methods at the end.
     */
    private static final String SPECIES_FIELD = "species";
    private static final String EXPIRES_FIELD = "expires_at";
    private static final String TAKERS_FIELD = "takers";

    /**
     * Null until setUp runs or the first successful draw in species(). A saved value that can't be
     * parsed also loads as null.
     */
    @Nullable
    private ResourceLocation speciesId;
    /**
     * 0 means the removal time isn't scheduled yet; tick schedules it.
     */
    private long expiresAt;
    /**
     * Only used when firstComeFirstServed is off. In that mode a first-come nest is removed on its
     * first take.
     */
    private final Set<UUID> takers = new HashSet<>();

    public SafariNestEntity(EntityType<? extends SafariNestEntity> type, Level level) {
        super(type, level);
        // No gravity, so the nest stays where it was placed.
        this.setNoGravity(true);
    }

    /** Freezes the egg species and schedules the nest's removal. */
    public void setUp(Species species, long expiresAt) {
        this.speciesId = species.getResourceIdentifier();
        this.expiresAt = expiresAt;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // no server-to-client state
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;
        // Example: lifetimeMinutes 10 gives an expiry 10 × TICKS_PER_MINUTE ticks after the first
        // server tick that finds no expiry set.
        if (this.expiresAt == 0L) this.expiresAt = this.level().getGameTime() + lifetimeTicks();
        if (this.level().getGameTime() >= this.expiresAt) this.discard();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Off-hand clicks return PASS, so each click takes at most one egg; a removed nest ignores
        // clicks.
        if (hand != InteractionHand.MAIN_HAND || this.isRemoved()) return InteractionResult.PASS;
        // Taking happens only on the server. The client side still reports success, so the click
        // registers.
        if (player instanceof ServerPlayer serverPlayer) take(serverPlayer);
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    private void take(ServerPlayer player) {
        SafariConfig.EggNests config = SafariConfigManager.get().events.eggNests;

        // With firstComeFirstServed on, takers are not checked because the nest is removed after
        // the first take.
        if (!config.firstComeFirstServed && this.takers.contains(player.getUUID())) {
            player.displayClientMessage(Component.translatable(key("egg.already_taken")), true);
            return;
        }

        Species species = species();
        if (species == null) { // no nest species available — remove the nest
            player.displayClientMessage(Component.translatable(key("egg.empty_nest")), true);
            this.discard();
            return;
        }

        ItemStack egg = SafariEggItem.create(species, config.hatchMinutes);
        // If the inventory has no room, the egg is dropped at the player instead of being lost.
        if (!player.addItem(egg)) player.drop(egg, false);

        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.TURTLE_EGG_CRACK, SoundSource.NEUTRAL, 1.0F, 1.0F);
        player.displayClientMessage(Component.translatable(key("egg.taken")), true);

        // The nest is removed or the taker recorded only after the egg has been given.
        if (config.firstComeFirstServed) this.discard();
        else this.takers.add(player.getUUID());
    }

    @Nullable
    private Species species() {
        // An unknown identifier yields null here, the same as a missing one.
        Species species = this.speciesId == null ? null : PokemonSpecies.INSTANCE.getByIdentifier(this.speciesId);
        if (species == null) {
            // Missing or unknown species: draw one that fits this position, else from the whole pool.
            if (this.level() instanceof ServerLevel serverLevel) {
                // A draw that fits this block position is tried first, and only in a server level.
                species = EggSpecies.drawFor(serverLevel, this.blockPosition(), serverLevel.getRandom());
            }
            if (species == null) species = EggSpecies.draw(this.level().getRandom());
            // The drawn species is stored, so later takers get the same species and it is saved
            // with the nest.
            if (species != null) this.speciesId = species.getResourceIdentifier();
        }
        return species;
    }

    /**
     * TICKS_PER_MINUTE is a long, so the multiplication is done in long and the result can be
     * compared with game time.
     */
    private static long lifetimeTicks() {
        return SafariConfigManager.get().events.eggNests.lifetimeMinutes * TICKS_PER_MINUTE;
    }

    @Override
    public boolean isPickable() {
        // The nest stays targetable for clicks until it is removed.
        return !this.isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        return true; // left-click does nothing; only right-click takes
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // nests can't be damaged
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.speciesId = tag.contains(SPECIES_FIELD, Tag.TAG_STRING)
                ? ResourceLocation.tryParse(tag.getString(SPECIES_FIELD)) : null;
        // A missing key reads as 0, so tick schedules a new expiry from the time of loading.
        this.expiresAt = tag.getLong(EXPIRES_FIELD);
        this.takers.clear();
        // Each UUID is stored as an int-array tag by NbtUtils.createUUID, so the list is read as
        // that element type.
        ListTag list = tag.getList(TAKERS_FIELD, Tag.TAG_INT_ARRAY);
        for (Tag entry : list) this.takers.add(NbtUtils.loadUUID(entry));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // A null species is simply not written, and loading then restores null.
        if (this.speciesId != null) tag.putString(SPECIES_FIELD, this.speciesId.toString());
        tag.putLong(EXPIRES_FIELD, this.expiresAt);
        ListTag list = new ListTag();
        for (UUID uuid : this.takers) list.add(NbtUtils.createUUID(uuid));
        tag.put(TAKERS_FIELD, list);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
