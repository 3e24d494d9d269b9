/*
 * Mixin accessor that lets other code read three private MinecraftServer fields by casting the
 * server to this interface: the dimension-to-level map, the server's executor and its level
 * storage access.
 */
package dev.telvitor.common.cobblemonsafari.mixin;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to server fields Minecraft declares private with no getter.
 */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    /**
     * Keyed by each dimension's resource key.
     */
    @Accessor("levels")
    Map<ResourceKey<Level>, ServerLevel> cobblemonSafari$levels();

    @Accessor("executor")
    Executor cobblemonSafari$executor();

    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess cobblemonSafari$storageSource();
}
