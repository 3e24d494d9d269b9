// Stand-in for Fabric Loader's FabricLoader: the game and config folders (the working directory, as on a server).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    private Path gameDir = Path.of("").toAbsolutePath();

    public Path getGameDir() { return gameDir; }

    /** Set by the launcher from --gameDir. */
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public Path getConfigDir() { return getGameDir().resolve("config"); }
}
