/*
 * Replaces the loaded Safari ServerLevel with a newly built one under the same key while the
 * server runs. The old level is unloaded, removed from the server's level map and closed before
 * its folder is renamed aside. Only after that move does SafariMapReset.beginNewMap record a new
 * salt and day. The new level is then registered and announced, and the old folder is deleted in
 * the background only when the new map was adopted. Afterwards the border and rest-house state are
 * rebuilt for the new level.
 */
package dev.telvitor.common.cobblemonsafari.reset;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.mixin.MinecraftServerAccessor;
import dev.telvitor.common.cobblemonsafari.park.SafariBorder;
import dev.telvitor.common.cobblemonsafari.platform.Platform;
import dev.telvitor.common.cobblemonsafari.structure.RestHousePrebuilder;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.teleport.RestHouseTravel;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.WorldData;

import org.jetbrains.annotations.Nullable;

/**
 * Remplace à chaud le niveau de la dimension Safari par un niveau neuf, sous la même clé.
 * Les autres dimensions ne sont pas touchées.
 */
final class SafariLevelSwap {

    /**
     * Listener whose methods all do nothing, passed to the new level so creating it reports no
     * progress.
     */
    private static final ChunkProgressListener NO_PROGRESS = new ChunkProgressListener() {
        @Override
        public void updateSpawnPos(ChunkPos pos) {
        }

        @Override
        public void onStatusChange(ChunkPos pos, @Nullable ChunkStatus status) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    };

    private SafariLevelSwap() {}

    /** @return {@code true} si l'on repart sur une carte totalement neuve. */
    static boolean swap(MinecraftServer server) {
        // Without a loaded Safari level nothing is touched and the result is false.
        ServerLevel old = SafariDimensions.level(server);
        if (old == null) {
            return false;
        }
        // The accessor exposes the server's own level map, which is edited in place.
        Map<ResourceKey<Level>, ServerLevel> levels = ((MinecraftServerAccessor) server).cobblemonSafari$levels();
        long started = System.nanoTime();

        // The unload event fires while the old level is still registered; the platform is told of
        // the removal before closing.
        Platform.get().fireLevelUnload(server, old);
        levels.remove(SafariDimensions.key());
        Platform.get().levelsChanged(server);
        // A failed close is only logged; the swap goes on and moves the folder.
        try {
            old.close();
        } catch (IOException e) {
            CobblemonSafari.LOGGER.error("Could not close the old Safari level cleanly", e);
        }

        /* Le nouveau sel n'est adopté qu'une fois l'ancienne carte mise à l'écart: sinon la
           carte et le sel restent ceux d'avant. */
        Path folder = SafariMapReset.folder(server);
        // moveAside returns the folder itself when it does not exist and null on failure; with
        // null no new map begins, so fresh stays false.
        Path moved = SafariMapReset.moveAside(folder);
        boolean fresh = false;
        if (moved != null) {
            fresh = SafariMapReset.beginNewMap(server);
            // If the new state could not be written, the folder goes back so the kept salt still
            // matches the kept terrain.
            if (!fresh && !moveBack(moved, folder)) {
                CobblemonSafari.LOGGER.error("Safari map neither reset nor restored: {} holds the old map; stop the server and move it back to {}", moved, folder);
            }
        }
        // A level is recreated even when the map is kept, so the dimension is always registered
        // again.
        ServerLevel created = create(server);
        levels.put(SafariDimensions.key(), created);
        Platform.get().levelsChanged(server);
        Platform.get().fireLevelLoad(server, created);
        /* L'ancienne carte n'est supprimée que si la nouvelle a bien été adoptée. */
        if (fresh && moved != null && !moved.equals(folder)) {
            SafariMapReset.deleteInBackground(moved);
        }

        // Runs whether or not the map is new.
        afterSwap(server);
        CobblemonSafari.LOGGER.info("Safari level swapped in {} ms ({})",
                (System.nanoTime() - started) / 1_000_000L,
                fresh ? "new map, salt " + SafariMapReset.salt() : "map kept");
        return fresh;
    }

    private static boolean moveBack(Path moved, Path folder) {
        // Nothing was moved when no old folder existed, which counts as restored.
        if (moved.equals(folder)) {
            return true;
        }
        try {
            Files.move(moved, folder);
            return true;
        } catch (IOException e) {
            CobblemonSafari.LOGGER.error("Could not move {} back", moved, e);
            return false;
        }
    }

    /**
     * Builds the level from the registered Safari level stem, overworld-derived level data, the
     * world seed's biome zoom seed, no extra spawners and the overworld's random sequences; throws
     * if the stem is missing.
     */
    private static ServerLevel create(MinecraftServer server) {
        MinecraftServerAccessor access = (MinecraftServerAccessor) server;
        WorldData worldData = server.getWorldData();
        Registry<LevelStem> stems = server.registries().compositeAccess().registryOrThrow(Registries.LEVEL_STEM);
        LevelStem stem = stems.get(SafariDimensions.key().location());
        if (stem == null) {
            throw new IllegalStateException("No level stem for " + SafariDimensions.key().location());
        }
        long biomeZoomSeed = BiomeManager.obfuscateSeed(worldData.worldGenOptions().seed());
        return new ServerLevel(server, access.cobblemonSafari$executor(), access.cobblemonSafari$storageSource(),
                new DerivedLevelData(worldData, worldData.overworldData()), SafariDimensions.key(), stem,
                NO_PROGRESS, worldData.isDebugWorld(), biomeZoomSeed, List.of(), false,
                server.overworld().getRandomSequences());
    }

    private static void afterSwap(MinecraftServer server) {
        // The border is applied to the level just registered.
        SafariBorder.apply(server);
        /* Les maisons enregistrées pour une autre carte sont oubliées. */
        SafariWorldState.get(server).forgetHousesIfMapChanged(SafariMapReset.salt());
        /* Les maisons venaient de l'ancienne carte: elles sont préparées à nouveau. */
        RestHouseTravel.reset();
        // Prebuild and house state are cleared before prepare so no entry from the old level
        // survives.
        RestHousePrebuilder.reset();
        RestHouses.reset();
        RestHouses.prepare(server);
    }
}
