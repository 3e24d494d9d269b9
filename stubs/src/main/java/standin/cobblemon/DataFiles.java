// Stand-in plumbing for the Pokémon mod's data loading: reads data/<namespace>/<folder>/**.json from the classpath and datapack folders.
package standin.cobblemon;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public final class DataFiles {
    private DataFiles() {}

    /**
     * Every {@code data/<ns>/<folder>/<path>.json} of the classpath, then of each datapack root
     * (a folder holding {@code data/}), keyed by {@code ns:path}; a later file with the same id replaces an earlier one.
     */
    public static Map<ResourceLocation, JsonElement> load(String folder, List<Path> datapackRoots) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = DataFiles.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("data");
            List<URL> seen = new ArrayList<>();
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (seen.contains(url)) continue;
                seen.add(url);
                if ("file".equals(url.getProtocol())) readTree(Path.of(url.toURI()), folder, files);
                else if ("jar".equals(url.getProtocol())) readJar(url, folder, files);
            }
            for (Path root : datapackRoots) {
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> packs = Files.list(root)) {
                    // Packs apply in name order here, while the game applies them in the world's
                    // enabled pack order.
                    for (Path pack : packs.sorted().toList()) {
                        // Only unpacked pack folders are read. The game also loads datapacks that
                        // are zip files, and those are skipped here.
                        if (Files.isDirectory(pack.resolve("data"))) readTree(pack.resolve("data"), folder, files);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    private static void readTree(Path data, String folder, Map<ResourceLocation, JsonElement> files) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.sorted().toList()) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> walk = Files.walk(dir)) {
                    for (Path file : walk.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String rel = dir.relativize(file).toString().replace('\\', '/');
                        try (InputStream in = Files.newInputStream(file)) {
                            put(files, ns.getFileName().toString(), rel, in);
                        }
                    }
                }
            }
        }
    }

    private static void readJar(URL url, String folder, Map<ResourceLocation, JsonElement> files) throws IOException {
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        try (JarFile jar = new JarFile(connection.getJarFileURL().getFile())) {
            List<JarEntry> entries = jar.stream().sorted((a, b) -> a.getName().compareTo(b.getName())).toList();
            for (JarEntry entry : entries) {
                String[] parts = entry.getName().split("/", 4);
                if (parts.length < 4 || !parts[0].equals("data") || !parts[2].equals(folder)
                        || !parts[3].endsWith(".json")) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    put(files, parts[1], parts[3], in);
                }
            }
        }
    }

    private static void put(Map<ResourceLocation, JsonElement> files, String ns, String rel, InputStream in) {
        String path = rel.substring(0, rel.length() - ".json".length());
        // A file that is not valid JSON, or whose name is not a valid resource id, throws here and
        // ends the whole load, where the game's JSON reload listeners log such a file and skip it.
        files.put(ResourceLocation.fromNamespaceAndPath(ns, path),
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }
}
