// Stand-in for Minecraft's WorldData: the world's options and the overworld's data.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    WorldOptions worldGenOptions();

    ServerLevelData overworldData();

    boolean isDebugWorld();
}
