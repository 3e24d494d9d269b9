// Stand-in for Minecraft's ServerLevelData: a level's saved spawn, time and weather.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface ServerLevelData {
    BlockPos getSpawnPos();

    long getDayTime();

    void setDayTime(long time);

    boolean isRaining();

    void setRaining(boolean raining);

    boolean isThundering();

    void setThundering(boolean thundering);
}
