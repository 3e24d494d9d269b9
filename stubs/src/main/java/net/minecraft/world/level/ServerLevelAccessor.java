// Stand-in for Minecraft's ServerLevelAccessor: a server-side level a structure is placed into.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
