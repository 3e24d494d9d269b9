// Stand-in for Minecraft's LevelHeightAccessor: a level's vertical extent.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    int getMaxBuildHeight();
}
