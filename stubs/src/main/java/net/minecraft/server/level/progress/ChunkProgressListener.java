// Stand-in for Minecraft's ChunkProgressListener: told how spawn chunks load.
package net.minecraft.server.level.progress;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface ChunkProgressListener {
    void updateSpawnPos(ChunkPos pos);

    void onStatusChange(ChunkPos pos, ChunkStatus status);

    void start();

    void stop();
}
