// Stand-in for Minecraft's PrimaryLevelData: the overworld's (and the world's) saved data.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.WorldOptions;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final WorldOptions options;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public PrimaryLevelData(WorldOptions options) { this.options = options; }

    @Override public BlockPos getSpawnPos() { return spawnPos; }

    /**
     * Minecraft's setter also takes the spawn angle; here only the position is kept.
     */
    public void setSpawn(BlockPos pos) { this.spawnPos = pos.immutable(); }

    @Override public long getDayTime() { return dayTime; }

    @Override public void setDayTime(long time) { this.dayTime = time; }

    @Override public boolean isRaining() { return raining; }

    @Override public void setRaining(boolean raining) { this.raining = raining; }

    @Override public boolean isThundering() { return thundering; }

    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }

    @Override public WorldOptions worldGenOptions() { return options; }

    @Override public ServerLevelData overworldData() { return this; }

    /**
     * Always false here; Minecraft answers true for a debug world.
     */
    @Override public boolean isDebugWorld() { return false; }
}
