// Stand-in for the Pokémon mod's Marks: the marks a Pokémon can carry, read from data/*/marks/*.json (one Mark per id).
package com.cobblemon.mod.common.api.mark;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import standin.cobblemon.DataFiles;

public final class Marks {
    private static Map<ResourceLocation, Mark> marks;

    private Marks() {}

    /** The mark of that id, or null when no mark file names it. */
    public static Mark getByIdentifier(ResourceLocation id) { return marks().get(id); }

    /** Reads the marks again, from the classpath and the given datapack folders (the host does this on a data reload). */
    public static synchronized void reload(List<Path> datapackRoots) {
        Map<ResourceLocation, Mark> loaded = new LinkedHashMap<>();
        for (ResourceLocation id : DataFiles.load("marks", datapackRoots).keySet()) loaded.put(id, new Mark(id));
        marks = loaded;
    }

    private static synchronized Map<ResourceLocation, Mark> marks() {
        if (marks == null) reload(List.of());
        return marks;
    }
}
