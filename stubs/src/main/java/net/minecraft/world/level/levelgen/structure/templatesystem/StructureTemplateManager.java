// Stand-in for Minecraft's StructureTemplateManager.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * Structure templates read from data/<namespace>/structure/<path>.nbt on the class path (the mods' resources),
 * loaded once.
 */
public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    public Optional<StructureTemplate> get(ResourceLocation id) { return templates.computeIfAbsent(id, StructureTemplateManager::read); }

    private static Optional<StructureTemplate> read(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
            return Optional.of(template);
        } catch (IOException e) {
            // A read error throws here; Minecraft's manager logs it and gives an empty Optional.
            throw new UncheckedIOException("Could not read structure " + id, e);
        }
    }
}
