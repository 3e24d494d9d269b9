// Stand-in for Minecraft's DerivedLevelData: a level's data that follows the overworld's (spawn, time, weather).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    /**
     * worldData is ignored here; Minecraft keeps it for game rules and difficulty.
     */
    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) { this.wrapped = wrapped; }

    @Override public BlockPos getSpawnPos() { return wrapped.getSpawnPos(); }

    @Override public long getDayTime() { return wrapped.getDayTime(); }

    @Override public void setDayTime(long time) {}

    @Override public boolean isRaining() { return wrapped.isRaining(); }

    @Override public void setRaining(boolean raining) {}

    @Override public boolean isThundering() { return wrapped.isThundering(); }

    @Override public void setThundering(boolean thundering) {}
}
