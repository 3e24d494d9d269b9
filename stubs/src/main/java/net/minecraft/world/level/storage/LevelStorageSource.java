// Stand-in for Minecraft's LevelStorageSource: where a world's folder is.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class LevelStorageSource {
    private LevelStorageSource() {}

    /** Access to one world folder. */
    public static class LevelStorageAccess {
        private final Path levelDirectory;

        public LevelStorageAccess(Path levelDirectory) { this.levelDirectory = levelDirectory; }

        public Path getLevelPath(LevelResource resource) { return levelDirectory.resolve(resource.id()).normalize(); }

        public Path getDimensionPath(ResourceKey<Level> dimension) { return DimensionType.getStorageFolder(dimension, levelDirectory); }
    }
}
