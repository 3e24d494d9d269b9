// Stand-in for Minecraft's CustomSpawner: an extra per-level spawner (phantoms, patrols...).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface CustomSpawner {
    int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies);
}
