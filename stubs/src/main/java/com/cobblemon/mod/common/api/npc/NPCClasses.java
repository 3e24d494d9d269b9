// Stand-in for the Pokémon mod's NPCClasses: the NPC classes by id, read from data/*/npcs/*.json ({"names": [...], "interaction": {"type": "dialogue", "dialogue": "<id>"}}).
package com.cobblemon.mod.common.api.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import standin.cobblemon.DataFiles;

public final class NPCClasses {
    private static Map<ResourceLocation, NPCClass> classes;

    private NPCClasses() {}

    /** The class of that id, or null. */
    public static NPCClass getByIdentifier(ResourceLocation id) { return classes().get(id); }

    /** Reads the classes again, from the classpath and the given datapack folders. */
    public static synchronized void reload(List<Path> datapackRoots) {
        Map<ResourceLocation, NPCClass> loaded = new LinkedHashMap<>();
        DataFiles.load("npcs", datapackRoots).forEach((id, json) -> {
            JsonObject interaction = json.getAsJsonObject().getAsJsonObject("interaction");
            ResourceLocation dialogue = interaction != null && interaction.has("dialogue")
                    ? ResourceLocation.parse(interaction.get("dialogue").getAsString()) : null;
            List<Component> names = new ArrayList<>();
            if (json.getAsJsonObject().has("names")) {
                for (JsonElement name : json.getAsJsonObject().getAsJsonArray("names")) names.add(Component.translatable(name.getAsString()));
            }
            loaded.put(id, new NPCClass(id, names, dialogue));
        });
        classes = loaded;
    }

    private static synchronized Map<ResourceLocation, NPCClass> classes() {
        if (classes == null) reload(List.of());
        return classes;
    }
}
