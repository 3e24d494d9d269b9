// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

/**
 * A server's level of one dimension. Its chunks come from its generator, stay loaded around players and tickets,
 * and are saved under the dimension's folder; its saved data lives in <dimension folder>/data.
 */
public class ServerLevel extends Level implements WorldGenLevel, ServerLevelAccessor {
    /** Chunks kept loaded around each player, in each direction. */
    public static final int VIEW_DISTANCE = 4;

    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final LevelStem stem;
    private final long seed;
    private final boolean tickTime;
    private final RandomSequences randomSequences;
    private final ServerChunkCache chunkSource;
    private final ChunkStorage chunkStorage;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager(this);
    private final StructureTemplateManager templateManager = new StructureTemplateManager();

    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData,
            ResourceKey<Level> dimension, LevelStem stem, ChunkProgressListener progressListener, boolean isDebug, long biomeZoomSeed,
            List<CustomSpawner> customSpawners, boolean tickTime, RandomSequences randomSequences) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.levelData = levelData;
        this.stem = stem;
        // With no random sequences, the biome zoom seed becomes the world seed here. The game's
        // getSeed reads the seed from the world's generation options, and its biome zoom seed is a
        // hash of that seed.
        this.seed = randomSequences == null ? biomeZoomSeed : randomSequences.worldSeed();
        this.tickTime = tickTime;
        this.randomSequences = randomSequences;
        Path folder = storage.getDimensionPath(dimension);
        this.chunkSource = new ServerChunkCache(this, stem.generator(), new RandomState(getSeed()));
        this.chunkStorage = new ChunkStorage(folder.resolve("chunks"));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
    }

    public MinecraftServer getServer() { return server; }

    @Override public ServerLevel getLevel() { return this; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureTemplateManager getStructureManager() { return templateManager; }

    public StructureManager structureManager() { return structureManager; }

    public RandomSequences getRandomSequences() { return randomSequences; }

    public LevelStem stem() { return stem; }

    @Override public DimensionType dimensionType() { return stem.type().value(); }

    @Override public long getSeed() { return seed; }

    public BlockPos getSharedSpawnPos() { return levelData.getSpawnPos(); }

    @Override public long getDayTime() { return levelData.getDayTime(); }

    public void setDayTime(long time) { levelData.setDayTime(time); }

    @Override public boolean isRaining() { return levelData.isRaining(); }

    @Override public boolean isThundering() { return levelData.isRaining() && levelData.isThundering(); }

    /** Sets the weather, as /weather does; the durations are not tracked by the stand-in. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.setRaining(raining);
        levelData.setThundering(thundering);
    }

    @Override public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(quartX, quartY, quartZ, chunkSource.randomState().sampler());
    }

    /**
     * A loaded chunk comes back from its save or is generated: over its terrain, the structure pieces reaching into
     * it and its biomes' features are placed (decoration), once. Its structures are those the chunk source worked out.
     */
    @Override protected LevelChunk createChunk(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos, chunkSource.getGenerator(), chunkSource.randomState());
        ChunkAccess structures = chunkSource.getChunk(pos.x, pos.z, ChunkStatus.STRUCTURE_REFERENCES, true);
        chunk.setAllStarts(structures.getAllStarts());
        chunk.setAllReferences(structures.getAllReferences());
        if (!chunkStorage.read(chunk)) chunkSource.getGenerator().applyBiomeDecoration(new WorldGenRegion(this, chunk), chunk, structureManager);
        return chunk;
    }

    LevelChunk loadedChunk(int chunkX, int chunkZ) { return chunks.get(ChunkPos.asLong(chunkX, chunkZ)); }

    int loadedChunkCount() { return chunks.size(); }

    /** Loaded and close enough to a player or a ticket for its entities to tick. */
    public boolean isPositionEntityTicking(BlockPos pos) { return hasChunkAt(pos); }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    /** Shows particles to the players within 32 blocks; returns how many were sent them (nothing is drawn). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) if (player.distanceToSqr(x, y, z) < 32 * 32) sent++;
        return sent;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    /**
     * The player is only dropped from the entity list, so isRemoved stays false. The game's
     * version calls remove on the player with the reason.
     */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { entities.remove(player); }

    /** Fluids do not flow in the stand-in, so their scheduled ticks do nothing. */
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}

    /** One server tick: time, block entity tickers, then tickets running out and chunks no one keeps being unloaded. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Game time advances on every tick here, and day time whenever tickTime is set. In the
        // game, game time advances only with tickTime, and day time also needs the daylight cycle
        // rule.
        gameTime++;
        if (tickTime) levelData.setDayTime(levelData.getDayTime() + 1);
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            // Block entities tick before entities here, while the game ticks its entities first
            // and its block entities after them.
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) tickBlockEntity(blockEntity);
        }
        // As in the game, entities tick only in loaded chunks (players always).
        for (Entity entity : List.copyOf(entities)) {
            // Any loaded chunk counts as entity-ticking here. In the game, a chunk's ticket level
            // must reach entity ticking.
            if (!entity.isRemoved() && (entity instanceof ServerPlayer || isPositionEntityTicking(entity.blockPosition()))) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        for (ServerPlayer player : players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            for (int x = at.x - VIEW_DISTANCE; x <= at.x + VIEW_DISTANCE; x++) for (int z = at.z - VIEW_DISTANCE; z <= at.z + VIEW_DISTANCE; z++) getChunk(x, z);
        }
        chunkSource.tickets.removeIf(ticket -> ticket.expiresAt() <= gameTime);
        unloadUnkeptChunks();
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        if (blockEntity.isRemoved() || !(blockEntity.getBlockState().getBlock() instanceof EntityBlock block)) return;
        BlockEntityTicker<T> ticker = block.getTicker(this, blockEntity.getBlockState(), (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
    }

    private void unloadUnkeptChunks() {
        Iterator<Map.Entry<Long, LevelChunk>> it = chunks.entrySet().iterator();
        while (it.hasNext()) {
            LevelChunk chunk = it.next().getValue();
            if (isKept(chunk.getPos())) continue;
            chunkStorage.write(chunk);
            it.remove();
        }
    }

    private boolean isKept(ChunkPos pos) {
        for (ServerChunkCache.Ticket ticket : chunkSource.tickets) if (ticket.covers(pos.x, pos.z)) return true;
        return keptByPlayers(pos);
    }

    /** Whether a player is near enough to keep the chunk loaded. */
    private boolean keptByPlayers(ChunkPos pos) {
        for (ServerPlayer player : players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            if (Math.abs(at.x - pos.x) <= VIEW_DISTANCE && Math.abs(at.z - pos.z) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    /** Saves the loaded chunks and the saved data. */
    public void save() {
        for (LevelChunk chunk : chunks.values()) chunkStorage.write(chunk);
        dataStorage.save();
    }

    public void close() throws IOException {
        save();
        chunks.clear();
    }
}
