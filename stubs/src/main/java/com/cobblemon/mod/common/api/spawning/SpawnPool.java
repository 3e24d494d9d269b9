// Stand-in for the Pokémon mod's spawn pool: the spawn details read from data/*/<folder>/*.json.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.ranges.IntRange;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.cobblemon.DataFiles;

public class SpawnPool {
    private static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon");

    private final List<SpawnDetail> details;

    public SpawnPool(List<SpawnDetail> details) { this.details = details; }

    public List<SpawnDetail> getDetails() { return details; }

    /** Reads every enabled file of the folder: the classpath's, then the datapacks'. A broken entry is logged and skipped. */
    public static SpawnPool load(String folder, List<Path> datapackRoots) {
        List<SpawnDetail> details = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : DataFiles.load(folder, datapackRoots).entrySet()) {
            JsonObject json = file.getValue().getAsJsonObject();
            if (json.has("enabled") && !json.get("enabled").getAsBoolean()) continue;
            JsonArray spawns = json.getAsJsonArray("spawns");
            if (spawns == null) continue;
            for (JsonElement spawn : spawns) {
                try {
                    details.add(read(spawn.getAsJsonObject()));
                } catch (RuntimeException e) {
                    LOGGER.error("Spawn file {}: skipped a broken spawn {}: {}", file.getKey(), spawn, e.toString());
                }
            }
        }
        LOGGER.info("Loaded {} spawn details from {}", details.size(), folder);
        return new SpawnPool(List.copyOf(details));
    }

    private static SpawnDetail read(JsonObject json) {
        // Only the "pokemon" type is read here. An entry of any other spawn type the mod defines
        // throws, so load logs and skips it.
        String type = json.has("type") ? json.get("type").getAsString() : "pokemon";
        if (!type.equals("pokemon")) throw new IllegalArgumentException("unknown spawn type " + type);
        PokemonSpawnDetail detail = new PokemonSpawnDetail();
        detail.setId(json.has("id") ? json.get("id").getAsString() : "");
        detail.setPokemon(PokemonProperties.Companion.parse(json.get("pokemon").getAsString()));
        if (json.has("bucket")) detail.setBucket(json.get("bucket").getAsString());
        if (json.has("weight")) detail.setWeight(json.get("weight").getAsFloat());
        if (json.has("level")) detail.setLevelRange(levels(json.get("level").getAsString()));
        String position = json.has("spawnablePositionType") ? json.get("spawnablePositionType").getAsString()
                : json.has("context") ? json.get("context").getAsString() : "grounded";
        detail.setSpawnablePositionType(SpawnablePositionCalculator.byName(position));
        detail.getConditions().addAll(conditions(json, "condition", "conditions"));
        detail.getAnticonditions().addAll(conditions(json, "anticondition", "anticonditions"));
        return detail;
    }

    private static List<SpawningCondition<?>> conditions(JsonObject json, String one, String many) {
        List<SpawningCondition<?>> conditions = new ArrayList<>();
        if (json.has(one)) conditions.add(SpawningCondition.read(json.getAsJsonObject(one)));
        if (json.has(many)) {
            for (JsonElement element : json.getAsJsonArray(many)) conditions.add(SpawningCondition.read(element.getAsJsonObject()));
        }
        return conditions;
    }

    /** "5-32" or "12". */
    private static IntRange levels(String text) {
        String[] bounds = text.trim().split("-");
        int min = Integer.parseInt(bounds[0].trim());
        return new IntRange(min, bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : min);
    }
}
