// Stand-in for Minecraft's Entity: an id, a level, a position and rotation, tags and saved data.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private static final java.util.concurrent.atomic.AtomicInteger ENTITY_COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    private float xRot, yRot;
    private final Set<String> tags = new HashSet<>();
    private boolean removed;
    private boolean noGravity;
    private boolean invisible;
    private boolean onGround = true;
    private Entity vehicle;
    protected final RandomSource random = RandomSource.create();
    /** The ticks the entity has lived. */
    public int tickCount;
    /** The portal the entity waits in, or null. */
    public PortalProcessor portalProcess;
    private Portal portal;
    private BlockPos portalPos;
    private int portalTime;
    private boolean insidePortal;
    private int portalCooldown;
    private final SynchedEntityData entityData;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Component customName;

    protected Entity() { this(null, null); }

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    protected void addAdditionalSaveData(CompoundTag tag) {}

    public EntityType<?> getType() { return type; }

    /** The entity's network id, unique while the server runs. */
    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Component getName() {
        if (customName != null) return customName;
        return type == null ? Component.literal(getClass().getSimpleName()) : type.getDescription();
    }

    public void setCustomName(Component name) { this.customName = name; }

    public Component getCustomName() { return customName; }

    public SynchedEntityData getEntityData() { return entityData; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setYHeadRot(float rotation) {}

    public Component getDisplayName() { return getName(); }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level instanceof ServerLevel server ? server.getServer() : null; }

    public RandomSource getRandom() { return random; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public Vec3 position() { return new Vec3(x, y, z); }

    /** The position between the last tick's and this one's; entities here move in whole ticks. */
    public Vec3 getPosition(float partialTick) { return position(); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float getBbWidth() { return type == null ? 0.6F : type.getWidth(); }

    public float getBbHeight() { return type == null ? 1.8F : type.getHeight(); }

    /**
     * This is always 0.85 of the height here, while in the game an entity type can set its own eye
     * height.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double distanceToSqr(double tx, double ty, double tz) {
        double dx = x - tx, dy = y - ty, dz = z - tz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void moveTo(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.add(tag); }

    /**
     * This only sets a flag here, while the game's discard records the DISCARDED reason and takes
     * the entity out of its level.
     */
    public void discard() { removed = true; }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isNoGravity() { return noGravity; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isInvisible() { return invisible; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /**
     * Any fluid at the block position counts here, lava too, while the game reports contact with
     * water found during the tick.
     */
    public boolean isInWater() { return level != null && !level.getFluidState(blockPosition()).isEmpty(); }

    /**
     * This does nothing here, while the game sets the fall distance to zero.
     */
    public void resetFallDistance() {}

    public Entity getVehicle() { return vehicle; }

    public boolean isPassenger() { return vehicle != null; }

    /** Rides the vehicle; force skips the checks a player's mounting goes through (there are none here). */
    public boolean startRiding(Entity vehicle, boolean force) { return startRiding(vehicle); }

    /**
     * Nothing is refused here and the vehicle does not learn of its passenger, unlike the game.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() { vehicle = null; }

    /** Ticks of portal cooldown: 300, a player's 10. */
    public int getDimensionChangingDelay() { return 300; }

    /**
     * The game also refuses an entity that is not alive.
     */
    public boolean canUsePortal(boolean allowPassengers) { return !isPassenger() || allowPassengers; }

    /** One tick: the blocks the entity stands in act on it, then a portal it waits in may send it on. */
    public void tick() {
        tickCount++;
        checkInsideBlocks();
        handlePortal();
    }

    protected void checkInsideBlocks() {
        if (level == null) return;
        AABB box = getBoundingBox();
        BlockPos min = BlockPos.containing(box.minX + 1.0E-7, box.minY + 1.0E-7, box.minZ + 1.0E-7);
        BlockPos max = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) level.getBlockState(pos).entityInside(level, pos.immutable(), this);
    }

    /**
     * While the entity is on portal cooldown (after a portal sent it on, or failed to), standing in one only keeps the
     * cooldown up: it has to step out first.
     */
    public void setAsInsidePortal(Portal portal, BlockPos pos) {
        if (portalCooldown > 0) {
            portalCooldown = getDimensionChangingDelay();
            return;
        }
        if (this.portal != portal) portalTime = 0;
        this.portal = portal;
        this.portalPos = pos.immutable();
        this.insidePortal = true;
        this.portalProcess = new PortalProcessor(portal, portalPos);
    }

    /** Counts the ticks spent in a portal; once its wait is over, the entity goes where the portal sends it. */
    protected void handlePortal() {
        if (portalCooldown > 0) portalCooldown--;
        if (portal == null || !(level instanceof ServerLevel server)) return;
        if (!insidePortal) {
            portal = null;
            portalProcess = null;
            portalTime = 0;
            return;
        }
        insidePortal = false;
        if (++portalTime < portal.getPortalTransitionTime(server, this)) return;
        Portal used = portal;
        portal = null;
        portalProcess = null;
        portalTime = 0;
        portalCooldown = getDimensionChangingDelay();
        DimensionTransition to = used.getPortalDestination(server, this, portalPos);
        if (to != null) changeDimension(to);
    }

    /** Within a level the entity moves; into another, a copy of it is made there and this one removed. */
    public Entity changeDimension(DimensionTransition to) {
        Entity moved = this;
        if (to.newLevel() != level) {
            // With no entity type a copy cannot be made here and null comes back, while every
            // entity in the game has a type.
            moved = type == null ? null : type.create(to.newLevel());
            if (moved == null) return null;
            moved.load(saveWithoutId(new CompoundTag()));
            to.newLevel().addFreshEntity(moved);
            discard();
        }
        moved.moveTo(to.pos().x, to.pos().y, to.pos().z, to.yRot(), to.xRot());
        return moved;
    }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    public boolean skipAttackInteraction(Entity attacker) { return false; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    /**
     * Position goes under X, Y and Z here and nothing else of the entity's own is kept, while the
     * game writes a Pos list, motion, rotation, tags and more.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        readAdditionalSaveData(tag);
    }
}
