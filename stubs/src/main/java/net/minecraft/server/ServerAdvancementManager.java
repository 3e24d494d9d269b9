// Stand-in for Minecraft's ServerAdvancementManager: the advancements read from every data/<ns>/advancement/ folder on the class path.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the class path's data folders are read here, while the game reads advancements from data
 * packs through its resource manager. Only the criteria and the display title and announce_to_chat
 * are read, so parent, rewards, requirements and the other display fields are ignored.
 */
public class ServerAdvancementManager {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ServerAdvancementManager.class);
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    /** Reads the advancements; a file whose trigger is unknown or whose conditions do not parse is skipped. */
    public void load(ClassLoader loader) {
        advancements.clear();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    var jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (var entry : java.util.Collections.list(jar.entries())) {
                        String name = entry.getName();
                        if (!name.matches("data/[^/]+/advancement/.+\\.json")) continue;
                        try (var in = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
                            read(name.substring("data/".length()), JsonParser.parseReader(in));
                        }
                    }
                } else {
                    Path base = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                            String name = base.relativize(file).toString().replace('\\', '/');
                            if (!name.matches("[^/]+/advancement/.+\\.json")) continue;
                            try (var in = Files.newBufferedReader(file)) {
                                read(name, JsonParser.parseReader(in));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the advancements", e);
        }
    }

    /** An advancement file that does not parse is skipped with a warning, as the game does. */
    private void read(String path, JsonElement json) {
        try {
            readAdvancement(path, json);
        } catch (RuntimeException e) {
            LOGGER.error("Parsing error loading custom advancement {}: {}", path, e.toString());
        }
    }

    private void readAdvancement(String path, JsonElement json) {
        String namespace = path.substring(0, path.indexOf('/'));
        String id = path.substring(path.indexOf("/advancement/") + "/advancement/".length(), path.length() - ".json".length());
        JsonObject root = json.getAsJsonObject();
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = entry.getValue().getAsJsonObject();
            CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.get(ResourceLocation.parse(criterion.get("trigger").getAsString()));
            // An unknown trigger here, or conditions that fail to parse, drops the advancement
            // silently, while the game logs a parsing error for it.
            if (trigger == null) return;
            Criterion<?> read = criterion(trigger, criterion.has("conditions") ? criterion.get("conditions") : new JsonObject());
            if (read == null) return;
            criteria.put(entry.getKey(), read);
        }
        Optional<DisplayInfo> display = Optional.empty();
        if (root.has("display")) {
            JsonObject shown = root.getAsJsonObject("display");
            // A title may only be a string, a text object or a translate object, where the game
            // reads any chat component. A missing title gives empty text instead of the parsing
            // error the game raises.
            display = Optional.of(new DisplayInfo(text(shown.get("title")), !shown.has("announce_to_chat") || shown.get("announce_to_chat").getAsBoolean()));
        }
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath(namespace, id);
        advancements.put(key, new AdvancementHolder(key, new Advancement(display, criteria)));
    }

    private static <T extends CriterionTriggerInstance> Criterion<T> criterion(CriterionTrigger<T> trigger, JsonElement conditions) {
        return trigger.codec().parse(JsonOps.INSTANCE, conditions).result().map(instance -> new Criterion<>(trigger, instance)).orElse(null);
    }

    /** A title: plain text, {"text": ...} or {"translate": ...}. */
    private static Component text(JsonElement json) {
        if (json == null) return Component.empty();
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        if (object.has("translate")) {
            String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
            return Component.translatableWithFallback(object.get("translate").getAsString(), fallback);
        }
        return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }
}
