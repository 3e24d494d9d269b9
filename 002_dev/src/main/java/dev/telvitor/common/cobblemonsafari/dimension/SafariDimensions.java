/*
 * Names the one safari dimension by a fixed key and offers lookups to test a level against it or
 * fetch its server level.
 */
package dev.telvitor.common.cobblemonsafari.dimension;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class SafariDimensions {
    /**
     * Uses the same "safari" location as the dimension key.
     */
    public static final ResourceLocation EFFECTS_ID = CobblemonSafari.id("safari");

    private static final ResourceKey<Level> KEY =
            ResourceKey.create(Registries.DIMENSION, CobblemonSafari.id("safari"));

    private SafariDimensions() {
    }

    public static ResourceKey<Level> key() {
        return KEY;
    }

    public static boolean isSafari(Level level) {
        // Compares keys rather than level instances, so any level can be tested.
        return level.dimension().equals(key());
    }

    /**
     * Null when the server holds no level under this key.
     */
    @Nullable
    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(KEY);
    }
}
