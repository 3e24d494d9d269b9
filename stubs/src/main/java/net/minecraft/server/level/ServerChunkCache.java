// Stand-in for Minecraft's ServerChunkCache: which chunks of a server level are loaded, and the tickets that keep chunks loaded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState = new ChunkGeneratorStructureState();
    final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() { return generator; }

    public ChunkGeneratorStructureState getGeneratorState() { return structureState; }

    public RandomState randomState() { return randomState; }

    /** The chunk if it is loaded; never loads or generates one. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.loadedChunk(chunkX, chunkZ); }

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
