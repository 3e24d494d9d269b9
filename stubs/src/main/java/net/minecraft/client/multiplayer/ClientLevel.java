// Stand-in for Minecraft's ClientLevel: the client's copy of the level its player is in (here the server's level seen through, as in singleplayer).
package net.minecraft.client.multiplayer;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), server.registryAccess(), true);
        this.server = server;
    }

    /** The level this one mirrors. */
    public Level server() { return server; }

    @Override protected LevelChunk createChunk(ChunkPos pos) { return server.getChunk(pos.x, pos.z); }

    @Override public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) { return server.getUncachedNoiseBiome(quartX, quartY, quartZ); }

    @Override public net.minecraft.world.entity.Entity getEntity(int id) { return server.getEntity(id); }

    @Override public long getGameTime() { return server.getGameTime(); }

    @Override public long getDayTime() { return server.getDayTime(); }
}
