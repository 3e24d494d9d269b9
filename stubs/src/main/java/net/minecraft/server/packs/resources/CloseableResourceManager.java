// Stand-in for Minecraft's CloseableResourceManager: the reloaded data packs' resources (not read by the mods).
package net.minecraft.server.packs.resources;

public interface CloseableResourceManager extends AutoCloseable {
    @Override void close();
}
