// Stand-in for the Pokémon mod's Dialogues: the dialogues by id, read from data/*/dialogues/*.json.
package com.cobblemon.mod.common.api.dialogue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import standin.cobblemon.DataFiles;

public final class Dialogues {
    public static final Dialogues INSTANCE = new Dialogues();

    private Map<ResourceLocation, Dialogue> dialogues;

    private Dialogues() {}

    public synchronized Map<ResourceLocation, Dialogue> getDialogues() {
        if (dialogues == null) reload(List.of());
        return dialogues;
    }

    /** Reads the dialogues again, from the classpath and the given datapack folders. Text types must be registered first. */
    public synchronized void reload(List<Path> datapackRoots) {
        Map<ResourceLocation, Dialogue> loaded = new LinkedHashMap<>();
        DataFiles.load("dialogues", datapackRoots).forEach((id, json) -> loaded.put(id, Dialogue.read(json.getAsJsonObject())));
        dialogues = loaded;
    }
}
