/*
 * Edits a parsed JSON config tree in place, addressing values by dot-separated paths such as
 * "a.b.c". existingParent walks a path without changing anything. object creates each missing step
 * as it walks. get, has and remove read through existingParent. set, objectOr and move write
 * through object. Each change that takes effect is logged with the file name. A key that itself
 * contains a dot cannot be addressed.
 */
package dev.telvitor.common.cobblemonsafari.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.Map;

final class ConfigTreeMigration {
    private static final Gson GSON = new Gson();

    private final String fileName;
    private final JsonObject root;

    ConfigTreeMigration(String fileName, JsonObject root) {
        this.fileName = fileName;
        this.root = root;
    }

    /**
     * Only a numeric configVersion at the root counts; a string or a missing value gives the
     * fallback.
     */
    int version(int fallback) {
        JsonElement version = root.get("configVersion");
        if (version instanceof JsonPrimitive primitive && primitive.isNumber()) {
            return primitive.getAsInt();
        }
        return fallback;
    }

    boolean has(String path) {
        return get(path) != null;
    }

    /**
     * Returns null when a step is missing or not an object, or when the leaf is absent. A JSON
     * null is a JsonNull, so has reports it as present.
     */
    JsonElement get(String path) {
        JsonObject parent = existingParent(path);
        return parent == null ? null : parent.get(leaf(path));
    }

    /**
     * A step holding a non-object is overwritten by an empty object, so object("a.b") on {"a":5}
     * yields {"a":{"b":{}}}.
     */
    JsonObject object(String path) {
        JsonObject current = root;
        if (path.isEmpty()) {
            return current;
        }
        for (String key : path.split("\\.")) {
            JsonObject next;
            if (current.get(key) instanceof JsonObject object) {
                next = object;
            } else {
                next = new JsonObject();
                current.add(key, next);
            }
            current = next;
        }
        return current;
    }

    /**
     * A missing or non-object value is replaced by the Gson tree of defaults, and object then
     * re-walks the path to return it.
     */
    JsonObject objectOr(String path, Object defaults) {
        if (!(get(path) instanceof JsonObject)) {
            JsonObject parent = object(parentPath(path));
            parent.add(leaf(path), GSON.toJsonTree(defaults));
        }
        return object(path);
    }

    /**
     * A missing source is a no-op and logs nothing.
     */
    void move(String from, String to) {
        JsonObject sourceParent = existingParent(from);
        if (sourceParent == null || !sourceParent.has(leaf(from))) {
            return;
        }
        JsonElement value = sourceParent.remove(leaf(from));
        JsonObject targetParent = object(parentPath(to));
        // The source is already removed at this point, so on a clash its value is lost and the
        // target is kept.
        if (targetParent.has(leaf(to))) {
            CobblemonSafari.LOGGER.warn("{}: both {} and {} are set; keeping {} and dropping {}",
                    fileName, from, to, to, from);
            return;
        }
        targetParent.add(leaf(to), value);
        CobblemonSafari.LOGGER.info("{}: moved {} to {}", fileName, from, to);
    }

    void set(String path, JsonElement value, String why) {
        object(parentPath(path)).add(leaf(path), value);
        CobblemonSafari.LOGGER.info("{}: set {} ({})", fileName, path, why);
    }

    /**
     * Logs only when something was actually removed.
     */
    void remove(String path, String why) {
        JsonObject parent = existingParent(path);
        if (parent != null && parent.remove(leaf(path)) != null) {
            CobblemonSafari.LOGGER.info("{}: removed {} ({})", fileName, path, why);
        }
    }

    /**
     * Leaves non-empty objects and non-object values alone.
     */
    void removeIfEmpty(String path) {
        JsonObject parent = existingParent(path);
        if (parent != null && parent.get(leaf(path)) instanceof JsonObject object && object.isEmpty()) {
            parent.remove(leaf(path));
        }
    }

    /**
     * For each object child, moves child.from to child.to, for example kinds.x.old to kinds.x.new.
     */
    void renameInEach(String path, String from, String to) {
        if (!(get(path) instanceof JsonObject object)) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue() instanceof JsonObject) {
                move(path + "." + entry.getKey() + "." + from, path + "." + entry.getKey() + "." + to);
            }
        }
    }

    /**
     * Returns the object meant to hold the leaf; a single-key path gives root.
     */
    private JsonObject existingParent(String path) {
        JsonObject current = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(current.get(keys[i]) instanceof JsonObject object)) {
                return null;
            }
            current = object;
        }
        return current;
    }

    /**
     * "a.b.c" gives "a.b", and "x" gives "".
     */
    private static String parentPath(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(0, dot);
    }

    /**
     * "a.b.c" gives "c", and "x" gives "x".
     */
    private static String leaf(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? path : path.substring(dot + 1);
    }
}
