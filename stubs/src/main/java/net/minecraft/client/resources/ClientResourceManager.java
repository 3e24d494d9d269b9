// Stand-in for the client's resource manager (Minecraft's ReloadableResourceManager on the resource packs): the assets/ of the class path.
package net.minecraft.client.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads assets/namespace/path from the class path instead of from resource packs. Where an id
 * turns up under several roots, listResources keeps the first one found, while Minecraft lets the
 * top pack win.
 */
public class ClientResourceManager implements ResourceManager {
    private static ClassLoader loader() { return Thread.currentThread().getContextClassLoader(); }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = loader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(loader().getResources("assets"))) {
                Path assets = path(root.toURI());
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                String path = namespace.relativize(file).toString().replace('\\', '/');
                                ResourceLocation id = ResourceLocation.tryBuild(namespace.getFileName().toString().replace("/", ""), path);
                                if (id != null && filter.test(id)) found.putIfAbsent(id, new Resource(file.toUri().toURL()));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** A folder on disk, or one inside a jar. */
    private static Path path(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) return Path.of(uri);
        FileSystem jar;
        try {
            jar = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            jar = FileSystems.getFileSystem(uri);
        }
        return jar.provider().getPath(uri);
    }
}
