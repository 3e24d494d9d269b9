// Stand-in for Fabric Loader's FabricLoader: the game and config folders (the working directory, as on a server).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Path.of("").toAbsolutePath(); }

    public Path getConfigDir() { return getGameDir().resolve("config"); }
}
