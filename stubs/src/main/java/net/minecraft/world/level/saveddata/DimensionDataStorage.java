// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from and written to <folder>/<name>.dat.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

public class DimensionDataStorage {
    private final Path folder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            data = read(factory, name);
            if (data == null) {
                data = factory.constructor().get();
            }
            cache.put(name, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = folder.resolve(name + ".dat");
        if (!Files.isRegularFile(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The factory's data fix type is ignored, so the tag is used as stored. Minecraft
            // upgrades old data first.
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException e) {
            // Minecraft logs a load error and goes on with fresh data; this stub throws.
            throw new UncheckedIOException("Could not load data " + file, e);
        }
    }

    public void save() { cache.forEach((name, data) -> data.save(folder.resolve(name + ".dat"), registries)); }
}
