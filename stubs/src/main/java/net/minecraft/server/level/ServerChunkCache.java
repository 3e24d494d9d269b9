// Stand-in for Minecraft's ServerChunkCache: which chunks of a server level are loaded, and the tickets that keep chunks loaded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Beside the loaded chunks, chunks whose structures are worked out ahead of their blocks (as the game's chunks pass
 * through the structure statuses before they load): a chunk's starts, then the starts within
 * {@link #REFERENCE_RANGE} chunks that reach into it. Both are worked out again after a restart, from the same seed.
 */
public class ServerChunkCache {
    /** How far (in chunks, each way) a structure's start may lie from a chunk it reaches into, as in the game. */
    private static final int REFERENCE_RANGE = 8;

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;
    private final Map<Long, ProtoChunk> structureChunks = new HashMap<>();
    final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.structureState = ChunkGeneratorStructureState.createForNormal(randomState, level.getSeed(), generator.getBiomeSource(),
                level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET));
    }

    public ChunkGenerator getGenerator() { return generator; }

    public ChunkGeneratorStructureState getGeneratorState() { return structureState; }

    public RandomState randomState() { return randomState; }

    /** The chunk if it is loaded; never loads or generates one. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.loadedChunk(chunkX, chunkZ); }

    /**
     * The loaded chunk, or (short of FULL) a chunk with its structure starts (STRUCTURE_STARTS) and references
     * (STRUCTURE_REFERENCES) worked out, which is kept; FULL loads the chunk.
     */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        LevelChunk loaded = getChunkNow(chunkX, chunkZ);
        if (loaded != null) return loaded;
        if (status == ChunkStatus.FULL) return level.getChunk(chunkX, chunkZ);
        ProtoChunk chunk = structureChunks.get(ChunkPos.asLong(chunkX, chunkZ));
        if (chunk == null) {
            chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), level);
            generator.createStructures(level.registryAccess(), structureState, level.structureManager(), chunk, level.getStructureManager());
            structureChunks.put(chunk.getPos().toLong(), chunk);
        }
        if (status == ChunkStatus.STRUCTURE_REFERENCES && !chunk.referencesDone()) {
            chunk.setReferencesDone();
            if (structureState.possibleStructureSets().isEmpty()) return chunk;
            BoundingBox box = new BoundingBox(chunkX << 4, level.getMinBuildHeight(), chunkZ << 4, (chunkX << 4) + 15, level.getMaxBuildHeight() - 1, (chunkZ << 4) + 15);
            for (int x = chunkX - REFERENCE_RANGE; x <= chunkX + REFERENCE_RANGE; x++) {
                for (int z = chunkZ - REFERENCE_RANGE; z <= chunkZ + REFERENCE_RANGE; z++) {
                    for (StructureStart start : getChunk(x, z, ChunkStatus.STRUCTURE_STARTS, true).getAllStarts().values()) {
                        if (start.getBoundingBox().intersects(box)) chunk.addReferenceForStructure(start.getStructure(), ChunkPos.asLong(x, z));
                    }
                }
            }
        }
        return chunk;
    }

    public int getLoadedChunksCount() { return level.loadedChunkCount(); }

    /** Loads the square of chunks within {@code radius} of the centre and keeps it loaded while the ticket lasts. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.add(new Ticket(type, pos, radius, value, type.timeout() > 0 ? level.getGameTime() + type.timeout() : Long.MAX_VALUE));
        for (int x = pos.x - radius; x <= pos.x + radius; x++) for (int z = pos.z - radius; z <= pos.z + radius; z++) level.getChunk(x, z);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.removeIf(t -> t.type == type && t.pos.equals(pos) && t.radius == radius && Objects.equals(t.value, value));
    }

    /** A ticket: a type, the chunk square it covers and the game time it runs out at. */
    record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object value, long expiresAt) {
        boolean covers(int chunkX, int chunkZ) { return Math.abs(chunkX - pos.x) <= radius && Math.abs(chunkZ - pos.z) <= radius; }
    }
}
