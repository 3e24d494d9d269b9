package dev.telvitor.common.cobblemonsafari.reset;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.teleport.SafariTeleporter;
import dev.telvitor.common.cobblemonsafari.worldgen.IslandRelief;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Réinitialisation quotidienne de la carte Safari. Un sel, mêlé à la graine du monde pour la
 * seule dimension Safari, change le terrain à chaque nouvelle carte. Le jour, le sel et le
 * relief de la carte courante sont enregistrés dans un fichier JSON à la racine du monde.
 */
public final class SafariMapReset {

    /**
     * Kept at the world root, outside the Safari folder, so moving that folder aside never takes
     * the state with it.
     */
    private static final String STATE_FILE = "cobblemon_safari_map.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Volatile: lu depuis d'autres threads. */
    private static volatile long salt;
    /** Relief de la carte courante, pas forcément celui de la config. */
    private static volatile IslandRelief relief = IslandRelief.ROLLING;
    /** Vrai si la carte a été refaite pendant cette exécution du serveur. */
    private static boolean resetThisRun;
    /** Jour de la carte courante; "" la rend échue. */
    private static volatile String mapDay = "";
    /** Joueurs déjà replacés sur la nouvelle carte. */
    private static final Set<UUID> RELOCATED = new HashSet<>();

    /** Suffixe du dossier d'une ancienne carte mise à l'écart. */
    private static final String OLD_FOLDER_SUFFIX = ".old-";

    /** État de la carte courante, enregistré en JSON. */
    private static final class State {
        /**
         * An empty day never equals a date, so it marks the map as due.
         */
        String day = "";
        long salt;
        /** Peut manquer dans un fichier d'état plus ancien (voir {@link #onServerStarting}). */
        IslandRelief relief;
    }

    private SafariMapReset() {}

    /**
     * Graine de génération du niveau: celle du monde mêlée au sel pour la dimension Safari,
     * inchangée pour les autres niveaux.
     */
    public static long seedFor(ServerLevel level, long worldSeed) {
        // XOR with the salt. newSalt never returns 0, so a new map always gets a seed other than
        // the world's. Only a state created without a file keeps salt 0 and the plain world seed.
        return SafariDimensions.isSafari(level) ? worldSeed ^ salt : worldSeed;
    }

    /** Relief de la carte courante. */
    public static IslandRelief relief() {
        return relief;
    }

    public static long salt() {
        return salt;
    }

    /** Charge l'état de la carte et la réinitialise si elle est échue. */
    public static void onServerStarting(MinecraftServer server) {
        // Per-run flags start clear: nothing has been reset or relocated yet in this run.
        resetThisRun = false;
        RELOCATED.clear();
        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        Path stateFile = worldRoot.resolve(STATE_FILE);
        SafariConfig.Reset config = SafariConfigManager.get().reset;
        String today = today(config);
        /* Le dossier réellement utilisé par la dimension. */
        Path folder = DimensionType.getStorageFolder(SafariDimensions.key(), worldRoot);
        // Old maps left by an earlier run are removed first, before the current folder may be
        // moved aside again.
        deleteLeftovers(folder);

        State state = read(stateFile);
        // A missing or unreadable file is not a reset. The map on disk is kept and dated today,
        // with salt 0.
        if (state == null) {
            state = new State();
            state.day = today;
            state.salt = 0L;
            /* Une carte déjà présente sans fichier d'état garde le relief par défaut. */
            state.relief = Files.isDirectory(folder) ? IslandRelief.ROLLING : config.relief;
            write(stateFile, state);
        } else if (config.enabled && !today.equals(state.day)) {
            /* L'ancienne carte est mise à l'écart puis supprimée en arrière-plan; à défaut,
               on tente de la supprimer sur place. */
            Path moved = moveAside(folder);
            // Cleared when the folder was moved aside or, failing that, deleted in place.
            boolean cleared = moved != null || deleteFolder(folder);
            if (moved != null && !moved.equals(folder)) {
                deleteInBackground(moved);
            }
            // The state file is left as it was, so the map stays due and the next start tries
            // again.
            if (!cleared) {
                CobblemonSafari.LOGGER.error("The Safari map is NOT reset this time: {} could not be removed", folder);
            } else {
                state.day = today;
                state.salt = newSalt();
                state.relief = config.relief;
                write(stateFile, state);
                resetThisRun = true;
                CobblemonSafari.LOGGER.info("Safari map reset for {}: {} cleared, new terrain will be generated ({})",
                        today, folder, config.relief);
            }
        }
        // A state file without a relief gets ROLLING, and the file is rewritten with it.
        if (state.relief == null) {
            state.relief = IslandRelief.ROLLING;
            write(stateFile, state);
        }
        // A relief changed in the config applies only when the next map is made.
        if (state.relief != config.relief) {
            CobblemonSafari.LOGGER.info("Safari relief {} applies from the next map; this one keeps {} (/safari reset to change it at the next start)",
                    config.relief, state.relief);
        }
        // The in-memory fields are set from the final state in this one place.
        salt = state.salt;
        relief = state.relief;
        mapDay = state.day;
    }

    /**
     * Rend la carte échue. Ni la dimension ni le terrain ne sont touchés ici; le sel et le
     * relief enregistrés sont conservés.
     */
    public static boolean scheduleReset(MinecraftServer server) {
        // Without a state file, the current salt and relief are saved so that only the day
        // changes.
        Path stateFile = server.getWorldPath(LevelResource.ROOT).resolve(STATE_FILE);
        State state = read(stateFile);
        if (state == null) {
            state = new State();
            state.salt = salt;
            state.relief = relief;
        }
        state.day = "";
        // If the file cannot be written, mapDay keeps its value and nothing becomes due.
        if (!write(stateFile, state)) {
            return false;
        }
        mapDay = "";
        return true;
    }

    /** Vrai si la réinitialisation est active et que la carte n'est pas celle du jour. */
    public static boolean isDue() {
        SafariConfig.Reset config = SafariConfigManager.get().reset;
        // After scheduleReset mapDay is empty, so this stays true until a new map is begun.
        return config.enabled && !today(config).equals(mapDay);
    }

    /** Dossier de la dimension Safari. */
    static Path folder(MinecraftServer server) {
        return DimensionType.getStorageFolder(SafariDimensions.key(), server.getWorldPath(LevelResource.ROOT));
    }

    /**
     * Commence une nouvelle carte: nouveau sel et relief de la config, enregistrés avant d'être
     * adoptés.
     *
     * @return {@code false} si l'état n'a pas pu être écrit; rien n'est alors changé.
     */
    static boolean beginNewMap(MinecraftServer server) {
        // Written first, adopted after: on a failed write the salt, relief and day in memory stay
        // those of the current map.
        SafariConfig.Reset config = SafariConfigManager.get().reset;
        State state = new State();
        state.day = today(config);
        state.salt = newSalt();
        state.relief = config.relief;
        if (!write(server.getWorldPath(LevelResource.ROOT).resolve(STATE_FILE), state)) {
            return false;
        }
        salt = state.salt;
        relief = state.relief;
        mapDay = state.day;
        resetThisRun = true;
        // Each player who joins from now on is relocated once onto the new map.
        RELOCATED.clear();
        return true;
    }

    /**
     * Renomme le dossier de la carte à côté de lui-même.
     *
     * @return le dossier renommé (ou le dossier lui-même s'il n'existe pas), null si le
     * déplacement a échoué.
     */
    @Nullable
    static Path moveAside(Path folder) {
        // A missing folder comes back unchanged, and callers compare the result with the folder to
        // tell that nothing was moved.
        if (!Files.exists(folder)) {
            return folder;
        }
        // For a folder named safari the target is safari.old- followed by the current time in
        // milliseconds, the pattern deleteLeftovers looks for.
        Path target = folder.resolveSibling(folder.getFileName() + OLD_FOLDER_SUFFIX + System.currentTimeMillis());
        try {
            return Files.move(folder, target);
        } catch (IOException e) {
            CobblemonSafari.LOGGER.error("Could not move {} aside (a file still open?)", folder, e);
            return null;
        }
    }

    /** Supprime les anciennes cartes restées à côté du dossier. */
    private static void deleteLeftovers(Path folder) {
        Path parent = folder.getParent();
        if (parent == null || !Files.isDirectory(parent)) {
            return;
        }
        // Only directories with this prefix, next to the Safari folder, are deleted.
        String prefix = folder.getFileName() + OLD_FOLDER_SUFFIX;
        try (Stream<Path> siblings = Files.list(parent)) {
            siblings
                    .filter(p -> p.getFileName().toString().startsWith(prefix) && Files.isDirectory(p))
                    .forEach(SafariMapReset::deleteInBackground);
        } catch (IOException e) {
            CobblemonSafari.LOGGER.warn("Could not look for old Safari maps in {}", parent, e);
        }
    }

    /** Supprime le dossier dans un thread démon de basse priorité. */
    static void deleteInBackground(Path folder) {
        // Daemon, so it never keeps the JVM alive at shutdown, and low priority so deletion yields
        // to the server.
        Thread thread = new Thread(() -> {
            if (deleteFolder(folder)) {
                CobblemonSafari.LOGGER.info("Old Safari map deleted: {}", folder);
            }
        }, "Cobblemon Safari map deletion");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Replace un joueur qui rejoint une carte refaite depuis son départ, ou coincé dans un bloc. */
    public static void onPlayerJoin(ServerPlayer player) {
        if (!SafariDimensions.isSafari(player.level())) {
            return;
        }
        // add is true only the first time, so a player is relocated once per run after a reset.
        // Before any reset, no UUID is recorded.
        boolean staleMap = resetThisRun && RELOCATED.add(player.getUUID());
        // A collision at the join position means the player is inside a block.
        boolean stuck = !player.level().noCollision(player);
        if (staleMap || stuck) {
            SafariTeleporter.sendIntoSafari(player);
        }
    }

    /** Jour courant dans le fuseau configuré, décalé de l'heure de réinitialisation. */
    private static String today(SafariConfig.Reset config) {
        ZoneId zone;
        try {
            // A null or blank zone means the system zone. An invalid one is logged and falls back
            // to it.
            zone = config.timeZone == null || config.timeZone.isBlank()
                    ? ZoneId.systemDefault() : ZoneId.of(config.timeZone);
        } catch (DateTimeException e) {
            CobblemonSafari.LOGGER.warn("Invalid reset.timeZone '{}', using the system time zone", config.timeZone);
            zone = ZoneId.systemDefault();
        }
        // Shifting back by config.hour moves the rollover from midnight to that hour: with hour 4,
        // 03:59 still counts as the previous day. The result is an ISO date string.
        return ZonedDateTime.now(zone).minusHours(config.hour).toLocalDate().toString();
    }

    private static long newSalt() {
        SecureRandom random = new SecureRandom();
        long value;
        // 0 is drawn again, since it would leave the world seed unchanged.
        do {
            value = random.nextLong();
        } while (value == 0L);
        return value;
    }

    private static boolean deleteFolder(Path folder) {
        if (!Files.exists(folder)) {
            return true;
        }
        try (Stream<Path> paths = Files.walk(folder)) {
            // Reverse order puts children before their parents, so each directory is empty when
            // deleted. A failure stops midway and can leave part of the folder.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
            return true;
        } catch (IOException e) {
            CobblemonSafari.LOGGER.error("Could not delete {}", folder, e);
            return false;
        }
    }

    private static State read(Path file) {
        if (!Files.exists(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            State state = GSON.fromJson(reader, State.class);
            // A file without a day reads as an empty day, which makes the map due.
            if (state != null && state.day == null) {
                state.day = "";
            }
            return state;
        } catch (IOException | JsonParseException e) {
            CobblemonSafari.LOGGER.warn("Could not read {}; treating the Safari map as new", file, e);
            return null;
        }
    }

    /** @return whether the file was written. */
    private static boolean write(Path file, State state) {
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(state, writer);
            return true;
        } catch (IOException e) {
            CobblemonSafari.LOGGER.error("Could not write {}", file, e);
            return false;
        }
    }
}
