package dev.telvitor.common.scoremons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.telvitor.common.scoremons.ScoremonsCommon;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

/**
 * Loads {@link ScoremonsConfig} from the config directory, writing the defaults when the file is absent.
 */
public final class ConfigManager {

    private static final String FILE_NAME = "scoremons.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Defaults until init runs, so handlers never see a null config. */
    private static ScoremonsConfig config = new ScoremonsConfig();

    private ConfigManager() {}

    public static void init(Path configDir) {
        Path file = configDir.resolve(FILE_NAME);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                ScoremonsConfig loaded = GSON.fromJson(reader, ScoremonsConfig.class);
                config = loaded != null ? loaded : new ScoremonsConfig();
            } catch (IOException | JsonParseException e) {
                // A broken file keeps the defaults and is left as it is for the user to fix.
                ScoremonsCommon.LOGGER.error("Could not read {}, using defaults", file, e);
                config = new ScoremonsConfig();
            }
            return;
        }
        config = new ScoremonsConfig();
        try {
            Files.createDirectories(configDir);
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            ScoremonsCommon.LOGGER.error("Could not write {}", file, e);
        }
    }

    /** A stat is disabled when its full id ("scoremons:battle_won") or its path ("battle_won") is listed. */
    public static boolean isStatDisabled(ResourceLocation stat) {
        return config.disabledStats != null
                && (config.disabledStats.contains(stat.toString()) || config.disabledStats.contains(stat.getPath()));
    }

    public static boolean shouldBroadcastShinyCaught() {
        return config.broadcastShinyCaught;
    }

    public static boolean shouldBroadcastLegendaryCaught() {
        return config.broadcastLegendaryCaught;
    }

    public static boolean shouldBroadcastShinyFossilRevived() {
        return config.broadcastShinyFossilRevived;
    }
}
