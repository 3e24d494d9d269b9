package dev.telvitor.common.cobblemonsafari.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Mechanic shared by every JSON-backed config: resolve its file under the platform config
 * directory, optionally migrate the raw tree, and deserialize it into the typed config.
 * A missing file is created from defaults; an unreadable file is never overwritten.
 */
final class JsonConfigFile<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final String fileName;
    private final Class<T> type;
    private final Supplier<T> defaults;
    private final BiConsumer<String, JsonObject> treeMigration;
    /**
     * Set only by a failed parse in read(); while it is set, write() does nothing so the user's
     * file is left alone.
     */
    private boolean unreadable;

    JsonConfigFile(String fileName, Class<T> type, Supplier<T> defaults) {
        this(fileName, type, defaults, null);
    }

    JsonConfigFile(String fileName, Class<T> type, Supplier<T> defaults, BiConsumer<String, JsonObject> treeMigration) {
        this.fileName = fileName;
        this.type = type;
        this.defaults = defaults;
        this.treeMigration = treeMigration;
    }

    /** Loads and migrates the file; returns defaults when it is missing, malformed or unreadable. */
    T read() {
        Path path = path();
        // Cleared on every read, so once the user fixes the file a later load can write to it
        // again.
        unreadable = false;
        if (!Files.exists(path)) {
            T fresh = defaults.get();
            // Write ourselves; a failure here just means we run on defaults and retry the write next boot.
            write(fresh);
            return fresh;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement tree = JsonParser.parseReader(reader);
            // Valid JSON that is not an object falls back to defaults without setting unreadable,
            // so a later corrective write() may replace it.
            if (!tree.isJsonObject()) return defaults.get();
            // The migration edits the tree in place before binding, so legacy keys end up in the
            // typed fields.
            if (treeMigration != null) treeMigration.accept(fileName, tree.getAsJsonObject());
            T parsed = GSON.fromJson(tree, type);
            // Gson can return null here; callers always get a non-null config.
            return parsed != null ? parsed : defaults.get();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // Unreadable/type-mismatched file: run on defaults in memory but NEVER write over it;
            // the file stays on disk for the user to see and fix.
            CobblemonSafari.LOGGER.error("Could not read config/{}, using defaults until it is fixed: {}", fileName, e.getMessage());
            unreadable = true;
            return defaults.get();
        }
    }

    /** Writes the given values to the file. */
    void write(T value) {
        // Never replace a file we couldn't parse; it belongs to the user until they fix it.
        if (unreadable) return;
        Path path = path();
        try {
            // The file name may include a subdirectory, e.g. cobblemon_safari/client.json, so
            // parents are created first.
            Files.createDirectories(path.getParent());
            // The default open options truncate an existing file and rewrite it in place.
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
        } catch (IOException e) {
            // Errors are logged, not thrown; the caller keeps running on the value it already
            // holds.
            CobblemonSafari.LOGGER.error("Could not write config/{}: {}", fileName, e.getMessage());
        }
    }

    private Path path() {
        return Platform.get().getConfigDir().resolve(fileName);
    }
}
