// Stand-in for Minecraft's Language: en_us strings read from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    private static Language instance;
    private final Map<String, String> strings;

    private Language(Map<String, String> strings) { this.strings = strings; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return strings.getOrDefault(key, fallback); }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public boolean has(String key) { return strings.containsKey(key); }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                            .forEach(e -> read(out, () -> jar.getInputStream(e)));
                } else {
                    try (Stream<Path> files = Files.list(Path.of(root.toURI()))) {
                        files.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile)
                                .forEach(f -> read(out, () -> Files.newInputStream(f)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return out;
    }

    private interface Opener { java.io.InputStream open() throws IOException; }

    private static void read(Map<String, String> out, Opener opener) {
        try (var reader = new InputStreamReader(opener.open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // Values are stored exactly as written, unlike Minecraft, which rewrites %d and %f
            // style format codes to %s when it loads a language file.
            json.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
