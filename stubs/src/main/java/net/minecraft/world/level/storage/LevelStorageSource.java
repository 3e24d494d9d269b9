// Stand-in for Minecraft's LevelStorageSource: where a world's folder is.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class LevelStorageSource {
    private LevelStorageSource() {}

    /** Access to one world folder. */
    public static class LevelStorageAccess {
        private final Path levelDirectory;

        /** Opens the world folder, creating it when it is new. */
        public LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
            try {
                Files.createDirectories(levelDirectory);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not create the world folder " + levelDirectory, e);
            }
        }

        public Path getLevelPath(LevelResource resource) { return levelDirectory.resolve(resource.id()).normalize(); }

        public Path getDimensionPath(ResourceKey<Level> dimension) { return DimensionType.getStorageFolder(dimension, levelDirectory); }
    }
}
