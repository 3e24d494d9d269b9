// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables a server builds from data as it loads, each passed to the loaders' events.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public final class ReloadableServerRegistries {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ReloadableServerRegistries.class);

    /** Some of the game's own chest tables, which the stand-in has by id but empty (it ships none of their items). */
    private static final List<String> VANILLA_TABLES = List.of("chests/abandoned_mineshaft", "chests/buried_treasure",
            "chests/desert_pyramid", "chests/jungle_temple", "chests/simple_dungeon", "chests/spawn_bonus_chest",
            "chests/village/village_desert_house", "chests/village/village_plains_house", "chests/village/village_savanna_house",
            "chests/village/village_snowy_house", "chests/village/village_taiga_house", "chests/village/village_weaponsmith");

    private ReloadableServerRegistries() {}

    /**
     * Builds every table (the game's, then data/<ns>/loot_table/** of the class path, then of the data packs, a later
     * file replacing an earlier one of the same id); Fabric's MODIFY and NeoForge's LootTableLoadEvent see each one
     * as it is built. A table that does not parse is skipped with an error, as the game does.
     */
    public static void loadLootTables(RegistryAccess access, Map<ResourceLocation, JsonElement> classPath, Map<ResourceLocation, JsonElement> packs) {
        Registry<LootTable> tables = access.add(Registries.LOOT_TABLE, new Registry<>(Registries.LOOT_TABLE));
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        Map<ResourceLocation, LootTableSource> sources = new LinkedHashMap<>();
        for (String path : VANILLA_TABLES) {
            files.put(ResourceLocation.withDefaultNamespace(path), new JsonObject());
            sources.put(ResourceLocation.withDefaultNamespace(path), LootTableSource.VANILLA);
        }
        classPath.forEach((id, json) -> {
            files.put(id, json);
            sources.put(id, id.getNamespace().equals("minecraft") ? LootTableSource.VANILLA : LootTableSource.MOD);
        });
        packs.forEach((id, json) -> {
            sources.put(id, files.containsKey(id) ? LootTableSource.REPLACED : LootTableSource.DATA_PACK);
            files.put(id, json);
        });
        files.forEach((id, json) -> {
            LootTable.Builder builder;
            try {
                builder = table(json.getAsJsonObject());
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse element loot_table/{}: {}", id, e.toString());
                return;
            }
            LootTableEvents.MODIFY.invoker().modifyLootTable(ResourceKey.create(Registries.LOOT_TABLE, id), builder, sources.get(id), access);
            LootTable table = builder.build();
            NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id, table));
            Registry.register(tables, id, table);
        });
    }

    /** Pools of constant rolls, with random-chance conditions and item entries. */
    private static LootTable.Builder table(JsonObject json) {
        LootTable.Builder table = LootTable.lootTable();
        if (!json.has("pools")) return table;
        for (JsonElement element : json.getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject();
            LootPool.Builder builder = LootPool.lootPool().setRolls(ConstantValue.exactly(pool.has("rolls") ? pool.get("rolls").getAsFloat() : 1.0F));
            if (pool.has("conditions")) {
                for (JsonElement condition : pool.getAsJsonArray("conditions")) {
                    JsonObject c = condition.getAsJsonObject();
                    if (!c.get("condition").getAsString().equals("minecraft:random_chance")) {
                        throw new IllegalArgumentException("Unknown condition " + c.get("condition"));
                    }
                    builder.when(LootItemRandomChanceCondition.randomChance(c.get("chance").getAsFloat()));
                }
            }
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                JsonObject e = entry.getAsJsonObject();
                if (!e.get("type").getAsString().equals("minecraft:item")) throw new IllegalArgumentException("Unknown entry type " + e.get("type"));
                ResourceLocation item = ResourceLocation.parse(e.get("name").getAsString());
                if (!BuiltInRegistries.ITEM.containsKey(item)) throw new IllegalArgumentException("Unknown item " + item);
                builder.add(LootItem.lootTableItem(BuiltInRegistries.ITEM.get(item)));
            }
            table.withPool(builder);
        }
        return table;
    }
}
