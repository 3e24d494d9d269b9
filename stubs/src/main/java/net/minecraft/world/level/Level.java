// Stand-in for Minecraft's Level: a world's chunks (placed blocks and block entities), entities, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SEA_LEVEL = 63;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final WorldBorder worldBorder = new WorldBorder();
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return isClientSide; }

    public RandomSource getRandom() { return random; }

    @Override public RegistryAccess registryAccess() { return registryAccess; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    /** The overworld's kind of dimension unless the level says otherwise. */
    public DimensionType dimensionType() {
        return new DimensionType(OptionalLong.empty(), true, ResourceLocation.withDefaultNamespace("overworld"));
    }

    @Override public int getMinBuildHeight() { return MIN_Y; }

    @Override public int getMaxBuildHeight() { return MIN_Y + HEIGHT; }

    @Override public int getSeaLevel() { return SEA_LEVEL; }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }

    /** Makes the chunk at these chunk coordinates (generating it on the server). */
    protected abstract LevelChunk createChunk(ChunkPos pos);

    /** The chunk, loading (generating) it when it is not loaded yet. */
    @Override public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> createChunk(new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(ChunkPos.asLong(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())));
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    /** Places a block; a block that keeps a block entity gets a new one, and the neighbours update their shapes unless the flags say the shape is known. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old.equals(state)) return false;
        if (old.getBlock() != state.getBlock() && chunk.getBlockEntity(pos) != null) chunk.removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = chunk.getBlockEntity(pos);
            if (existing == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                if (created != null) chunk.setBlockEntity(created);
            } else {
                existing.setBlockState(state);
            }
        }
        if (old.getBlock() != state.getBlock()) state.onPlace(this, pos, old, false);
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            // Each neighbour may change its shape (or give way) now that this block changed; their changes go no further.
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
                if (!updated.equals(neighbour)) setBlock(neighbourPos, updated, flags | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        return true;
    }

    /** Tells clients a block changed; the stand-in's clients read the server's level, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Removes the block, leaving its fluid (or air). */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3); }

    /** An explosion: the blocks in its radius are found (explode), then removed (finalizeExplosion). */
    public Explosion explode(net.minecraft.world.entity.Entity source, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos); }

    public void setBlockEntity(BlockEntity blockEntity) { getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity); }

    public void removeBlockEntity(BlockPos pos) { getChunkAt(pos).removeBlockEntity(pos); }

    /** Marks the chunk holding a changed block entity as needing a save. */
    public void blockEntityChanged(BlockPos pos) {
        if (hasChunkAt(pos)) getChunkAt(pos).setUnsaved(true);
    }

    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z)).getHeight(type, x & 15, z & 15) + 1;
    }

    @Override public Holder<Biome> getBiome(BlockPos pos) {
        return getUncachedNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()));
    }

    public abstract Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ);

    /** Open to the sky: at or above the highest motion-blocking block. */
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    /** Nothing but fluids and passable blocks between the position and the sky. */
    public boolean canSeeSkyFromBelowWater(BlockPos pos) {
        int top = getHeight(Heightmap.Types.OCEAN_FLOOR, pos.getX(), pos.getZ());
        return pos.getY() >= top;
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        // Light spreads up to 15 blocks, so only the chunks around the position can reach it.
        int light = 0, chunkX = SectionPos.blockToSectionCoord(pos.getX()), chunkZ = SectionPos.blockToSectionCoord(pos.getZ());
        for (int x = chunkX - 1; x <= chunkX + 1; x++) for (int z = chunkZ - 1; z <= chunkZ + 1; z++) light = Math.max(light, getChunk(x, z).blockLightAt(pos));
        return light;
    }

    /** Sky light, darkened at night and in rain, or block light, whichever is higher. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int darken = (isNight() ? 11 : 0) + (isRaining() ? 3 : 0);
        return Math.max(getBrightness(LightLayer.SKY, pos) - Math.min(darken, 11), getBrightness(LightLayer.BLOCK, pos));
    }

    /** Steps along the ray block by block and stops at the first block whose shape for the context is not empty. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double length = to.subtract(from).length();
        int steps = Math.max(1, (int) Math.ceil(length * 4));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(to.subtract(from).scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            boolean blocks = context.block() == ClipContext.Block.COLLIDER
                    ? !state.getCollisionShape(this, pos).isEmpty() : !state.getShape(this, pos).isEmpty() && !state.isAir();
            boolean fluid = context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
            if (blocks || fluid) return new BlockHitResult(at, Direction.UP, pos, false);
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    /** The entity of this network id in the level, or null. */
    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    /** 0 is full moon; the phase changes every day. */
    public int getMoonPhase() { return (int) Math.floorMod(getDayTime() / 24000L, 8L); }

    public boolean isDay() { return Math.floorMod(getDayTime(), 24000L) < 13000L; }

    public boolean isNight() { return !isDay(); }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return raining && thundering; }

    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) if (entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    /** The live entities of the class whose boxes meet the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, entity -> true); }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof Player player && !player.isRemoved()) players.add(player);
        return players;
    }

    /** Whether a living, non-spectating player is within the range (any range when negative). */
    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        for (Player player : players()) {
            if (player.isAlive() && !player.isSpectator() && (range < 0 || player.distanceToSqr(x, y, z) < range * range)) return true;
        }
        return false;
    }

    /** Whether the entity's box is free of block collision shapes. */
    public boolean noCollision(Entity entity) {
        AABB box = entity.getBoundingBox();
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ), max = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            for (AABB shape : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                AABB placed = new AABB(pos.getX() + shape.minX, pos.getY() + shape.minY, pos.getZ() + shape.minZ,
                        pos.getX() + shape.maxX, pos.getY() + shape.maxY, pos.getZ() + shape.maxZ);
                if (placed.intersects(box)) return false;
            }
        }
        return true;
    }

    /** Plays a sound to the players near it; the stand-in has no audio, so nothing is heard. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }
}
