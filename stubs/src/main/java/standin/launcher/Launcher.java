// Launcher part (stands in for the game's launcher with Fabric Loader or NeoForge): boots the mods, mixins applied, then the server console.
package standin.launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * {@code java standin.launcher.Launcher [--loader fabric|neoforge] [--client] [--gameDir <dir>]}: reads the mods'
 * metadata on the class path, sets up the Mixin library with their mixin configs, and then runs {@link Game} on a
 * {@link TransformingClassLoader}, so every game and mod class it touches has the mixins applied. Commands are read
 * from standard input, one a line.
 */
public final class Launcher {

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        run(args, new InputStreamReader(System.in, StandardCharsets.UTF_8), System.out);
    }

    /** Boots the game and the mods, runs the console on {@code input} and returns what it printed. */
    public static String run(String input, String... args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            run(args, new StringReader(input), out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Boots the game and the mods on a fresh class loader, then runs the console until {@code stop} or the end of input.
     * Boots of one JVM run one at a time: the Mixin service reads classes from the latest boot's loader.
     */
    public static void run(String[] args, Reader input, PrintStream out) throws Exception {
        // NeoForge's event bus logs through the Log4j API; its simple logger serves it, as no Log4j core is here.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        TransformingClassLoader loader = new TransformingClassLoader(classpath(), Launcher.class.getClassLoader());
        int loaderOption = List.of(args).indexOf("--loader");
        boolean neoforge = loaderOption >= 0 && loaderOption + 1 < args.length && args[loaderOption + 1].equals("neoforge");
        MixinLaunchService.boot(loader, mixinConfigs(loader, neoforge), List.of(args).contains("--client"));
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.launcher.Game", true, loader)
                    .getMethod("run", String[].class, Reader.class, PrintStream.class)
                    .invoke(null, args, input, out);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception cause) throw cause;
            throw e;
        } finally {
            thread.setContextClassLoader(previous);
            loader.close();
        }
    }

    /** The mixin configs named by the mods' metadata: fabric.mod.json "mixins", or [[mixins]] in neoforge.mods.toml. */
    static List<String> mixinConfigs(ClassLoader loader, boolean neoforge) throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        if (neoforge) {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                boolean inMixins = false;
                for (String line : new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    line = line.strip();
                    if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                    else if (inMixins && line.startsWith("config")) configs.add(line.replaceAll("^config\\s*=\\s*\"(.*)\".*$", "$1"));
                }
            }
        } else {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (!mod.has("mixins")) continue;
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    // An entry is a config name, or {"config": name, "environment": ...}.
                    configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
        return new ArrayList<>(configs);
    }

    /** The class path, with the Class-Path of a manifest-only jar (as Maven's test runner uses) unfolded. */
    private static URL[] classpath() throws IOException {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path path = Path.of(entry).toAbsolutePath();
            urls.add(path.toUri().toURL());
            if (entry.endsWith(".jar") && path.toFile().isFile()) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    Manifest manifest = jar.getManifest();
                    String more = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                    if (more == null) continue;
                    for (String ref : more.trim().split("\\s+")) urls.add(path.toUri().resolve(ref).toURL());
                }
            }
        }
        return urls.toArray(URL[]::new);
    }
}
