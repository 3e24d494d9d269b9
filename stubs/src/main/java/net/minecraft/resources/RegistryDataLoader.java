// Stand-in for Minecraft's RegistryDataLoader.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Fills a server's data-driven registries (configured and placed features, biomes, dimension types, level stems, density functions,
 * template pools, structures, structure sets) from the data/ folders of the class path (the mods' resources) and of data packs, then
 * binds every registry's tags (data/<ns>/tags/<registry>/<tag>.json).
 */
public final class RegistryDataLoader {
    private static final ResourceLocation PLAINS = ResourceLocation.withDefaultNamespace("plains");
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");

    private RegistryDataLoader() {}

    /** Loads data/ from the class loader's resources and from each data pack folder (one holding data/). */
    public static void load(RegistryAccess access, ClassLoader classLoader, List<Path> dataPacks) {
        List<Path> roots = dataRoots(classLoader, dataPacks);
        // The game's bootstrap registers its feature and structure types before any data names them.
        List.of(Feature.LAKE, StructureType.JIGSAW);
        Registry<Biome> biomes = access.add(Registries.BIOME, new Registry<>(Registries.BIOME));
        Registry<DimensionType> types = access.add(Registries.DIMENSION_TYPE, new Registry<>(Registries.DIMENSION_TYPE));
        Registry<LevelStem> stems = access.add(Registries.LEVEL_STEM, new Registry<>(Registries.LEVEL_STEM));
        Registry<ConfiguredFeature<?, ?>> configuredFeatures = access.add(Registries.CONFIGURED_FEATURE, new Registry<>(Registries.CONFIGURED_FEATURE));
        Registry<PlacedFeature> placedFeatures = access.add(Registries.PLACED_FEATURE, new Registry<>(Registries.PLACED_FEATURE));
        list(roots, "worldgen/configured_feature").forEach((id, json) -> Registry.register(configuredFeatures, id, configuredFeature(json.getAsJsonObject())));
        list(roots, "worldgen/placed_feature").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            JsonElement feature = o.get("feature");
            List<PlacementModifier> placement = new ArrayList<>();
            if (o.has("placement")) o.getAsJsonArray("placement").forEach(modifier -> placement.add(PlacementModifier.read(modifier.getAsJsonObject())));
            Registry.register(placedFeatures, id, new PlacedFeature(feature.isJsonObject() ? Holder.direct(configuredFeature(feature.getAsJsonObject()))
                    : configuredFeatures.getHolderOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.parse(feature.getAsString()))), placement));
        });
        list(roots, "worldgen/biome").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            // The placed features of each decoration step; those the data does not hold (the game's own) are left out.
            List<HolderSet<PlacedFeature>> features = new ArrayList<>();
            if (o.has("features")) {
                for (JsonElement step : o.getAsJsonArray("features")) {
                    List<Holder<PlacedFeature>> placed = new ArrayList<>();
                    step.getAsJsonArray().forEach(feature -> placedFeatures.getHolder(ResourceKey.create(Registries.PLACED_FEATURE,
                            ResourceLocation.parse(feature.getAsString()))).ifPresent(placed::add));
                    features.add(HolderSet.direct(placed));
                }
            }
            // Only precipitation, temperature and feature steps are read, where Minecraft's biome
            // also holds effects, spawns, carvers and downfall.
            Registry.register(biomes, id, new Biome(o.get("has_precipitation").getAsBoolean(), o.get("temperature").getAsFloat(),
                    new BiomeGenerationSettings(features)));
        });
        // Minecraft takes the plains biome, the overworld dimension type and the overworld level
        // stem only from data, while here defaults are added when the data lacks them.
        if (!biomes.containsKey(PLAINS)) Registry.register(biomes, PLAINS, new Biome(true, 0.8F, BiomeGenerationSettings.EMPTY));
        Registry.register(types, OVERWORLD, new DimensionType(OptionalLong.empty(), true, OVERWORLD));
        list(roots, "dimension_type").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            OptionalLong fixedTime = o.has("fixed_time") ? OptionalLong.of(o.get("fixed_time").getAsLong()) : OptionalLong.empty();
            ResourceLocation effects = o.has("effects") ? ResourceLocation.parse(o.get("effects").getAsString()) : OVERWORLD;
            // A missing has_skylight counts as true and every other field is ignored, while
            // Minecraft requires each dimension type field.
            Registry.register(types, id, new DimensionType(fixedTime, !o.has("has_skylight") || o.get("has_skylight").getAsBoolean(), effects));
        });
        Registry<DensityFunction> densityFunctions = access.add(Registries.DENSITY_FUNCTION, new Registry<>(Registries.DENSITY_FUNCTION));
        Map<ResourceLocation, NormalNoise.NoiseParameters> noises = new LinkedHashMap<>();
        list(roots, "worldgen/noise").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            List<Double> amplitudes = new ArrayList<>();
            o.getAsJsonArray("amplitudes").forEach(amplitude -> amplitudes.add(amplitude.getAsDouble()));
            noises.put(id, new NormalNoise.NoiseParameters(o.get("firstOctave").getAsInt(), amplitudes));
        });
        list(roots, "worldgen/density_function").forEach((id, json) ->
                Registry.register(densityFunctions, id, DensityFunctions.parse(json, densityFunctions, noises)));
        Map<ResourceLocation, JsonElement> noiseSettings = list(roots, "worldgen/noise_settings");
        Map<ResourceLocation, JsonElement> dimensions = list(roots, "dimension");
        if (!dimensions.containsKey(OVERWORLD)) {
            BiomeSource plains = new BiomeSource(List.of(new BiomeSource.Entry(biomes.wrapAsHolder(biomes.get(PLAINS)), 0, Float.MAX_VALUE)));
            Registry.register(stems, OVERWORLD, new LevelStem(types.wrapAsHolder(types.get(OVERWORLD)), new ChunkGenerator(plains, Level.SEA_LEVEL)));
        }
        dimensions.forEach((id, json) -> Registry.register(stems, id, stem(json.getAsJsonObject(), biomes, types, noiseSettings, densityFunctions, noises)));
        // Structures name biome tags, which are bound first.
        bindTags(roots, biomes);
        Registry<StructureTemplatePool> pools = access.add(Registries.TEMPLATE_POOL, new Registry<>(Registries.TEMPLATE_POOL));
        list(roots, "worldgen/template_pool").forEach((id, json) -> {
            List<ResourceLocation> templates = new ArrayList<>();
            for (JsonElement element : json.getAsJsonObject().getAsJsonArray("elements")) {
                JsonObject poolElement = element.getAsJsonObject().getAsJsonObject("element");
                // Pool elements without a location are dropped, and weights, projection and the
                // fallback pool are ignored, unlike Minecraft's template pools.
                if (poolElement.has("location")) templates.add(ResourceLocation.parse(poolElement.get("location").getAsString()));
            }
            Registry.register(pools, id, new StructureTemplatePool(templates));
        });
        Registry<Structure> structures = access.add(Registries.STRUCTURE, new Registry<>(Registries.STRUCTURE));
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        list(roots, "worldgen/structure").forEach((id, json) -> Registry.register(structures, id,
                Structure.DIRECT_CODEC.parse(ops, json).getOrThrow(error -> new IllegalStateException("Structure " + id + ": " + error))));
        // Structure sets place their structures with a random spread, the one placement the stand-in has.
        Registry<StructureSet> structureSets = access.add(Registries.STRUCTURE_SET, new Registry<>(Registries.STRUCTURE_SET));
        list(roots, "worldgen/structure_set").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement element : o.getAsJsonArray("structures")) {
                JsonObject entry = element.getAsJsonObject();
                entries.add(new StructureSet.StructureSelectionEntry(structures.getHolderOrThrow(ResourceKey.create(Registries.STRUCTURE,
                        ResourceLocation.parse(entry.get("structure").getAsString()))), entry.has("weight") ? entry.get("weight").getAsInt() : 1));
            }
            JsonObject placement = o.getAsJsonObject("placement");
            if (!placement.get("type").getAsString().equals("minecraft:random_spread")) {
                throw new IllegalStateException("Structure set " + id + ": the stand-in places only minecraft:random_spread sets");
            }
            // Only spacing, separation and salt are read; spread_type, frequency and
            // exclusion_zone are ignored, unlike Minecraft.
            Registry.register(structureSets, id, new StructureSet(entries, new RandomSpreadStructurePlacement(placement.get("spacing").getAsInt(),
                    placement.get("separation").getAsInt(), placement.get("salt").getAsInt())));
        });
        loadReloadable(access, roots, dataPacks);
    }

    /** A data reload (the {@code reload} command): the tags and loot tables are read again from the class path and the data packs. */
    public static void reload(RegistryAccess access, ClassLoader classLoader, List<Path> dataPacks) {
        loadReloadable(access, dataRoots(classLoader, dataPacks), dataPacks);
    }

    private static void loadReloadable(RegistryAccess access, List<Path> roots, List<Path> dataPacks) {
        // Tags are bound for these seven registries only, while Minecraft binds tags for every
        // registry.
        bindTags(roots, BuiltInRegistries.BLOCK);
        bindTags(roots, BuiltInRegistries.ITEM);
        bindTags(roots, BuiltInRegistries.FLUID);
        bindTags(roots, access.registryOrThrow(Registries.BIOME));
        bindTags(roots, access.registryOrThrow(Registries.STRUCTURE));
        bindTags(roots, access.registryOrThrow(Registries.STRUCTURE_SET));
        bindTags(roots, access.registryOrThrow(Registries.PLACED_FEATURE));
        // The data packs' folders come last among the roots.
        int packs = (int) dataPacks.stream().filter(pack -> Files.isDirectory(pack.resolve("data"))).count();
        ReloadableServerRegistries.loadLootTables(access, list(roots.subList(0, roots.size() - packs), "loot_table"),
                list(roots.subList(roots.size() - packs, roots.size()), "loot_table"));
    }

    /**
     * The level stem's type and generator over the stem's biomes: terrain from the final density of its noise settings
     * when they are in the data, else the stand-in's flat generator.
     */
    private static LevelStem stem(JsonObject json, Registry<Biome> biomes, Registry<DimensionType> types, Map<ResourceLocation, JsonElement> noiseSettings,
            Registry<DensityFunction> densityFunctions, Map<ResourceLocation, NormalNoise.NoiseParameters> noises) {
        DimensionType type = types.get(ResourceLocation.parse(json.get("type").getAsString()));
        JsonObject generator = json.getAsJsonObject("generator");
        JsonObject source = generator.getAsJsonObject("biome_source");
        List<BiomeSource.Entry> entries = new ArrayList<>();
        if (source.has("biomes")) {
            for (JsonElement element : source.getAsJsonArray("biomes")) {
                JsonObject entry = element.getAsJsonObject();
                // Only the depth parameter places a biome here, while Minecraft's multi-noise
                // source weighs all its climate parameters.
                JsonElement depth = entry.getAsJsonObject("parameters").get("depth");
                float min = depth.isJsonArray() ? depth.getAsJsonArray().get(0).getAsFloat() : depth.getAsFloat();
                float max = depth.isJsonArray() ? depth.getAsJsonArray().get(1).getAsFloat() : depth.getAsFloat();
                entries.add(new BiomeSource.Entry(biomeHolder(biomes, entry.get("biome").getAsString()), min, max));
            }
        } else {
            entries.add(new BiomeSource.Entry(biomeHolder(biomes, source.get("biome").getAsString()), 0, Float.MAX_VALUE));
        }
        JsonElement settingsId = generator.get("settings");
        // Inline noise settings are not read and fall back to the flat generator, whereas
        // Minecraft accepts them.
        JsonElement settings = settingsId != null && settingsId.isJsonPrimitive() ? noiseSettings.get(ResourceLocation.parse(settingsId.getAsString())) : null;
        if (settings == null) return new LevelStem(types.wrapAsHolder(type), new ChunkGenerator(new BiomeSource(entries), Level.SEA_LEVEL));
        JsonObject noise = settings.getAsJsonObject().getAsJsonObject("noise");
        DensityFunction finalDensity = DensityFunctions.parse(settings.getAsJsonObject().getAsJsonObject("noise_router").get("final_density"), densityFunctions, noises);
        // Only the final density, sea level, min_y, height and vertical cell size are used, while
        // Minecraft also reads default blocks, surface rules, aquifers and the rest of the router.
        return new LevelStem(types.wrapAsHolder(type), new NoiseBasedChunkGenerator(new BiomeSource(entries), settings.getAsJsonObject().get("sea_level").getAsInt(),
                finalDensity, noise.get("min_y").getAsInt(), noise.get("height").getAsInt(), noise.get("size_vertical").getAsInt() * 4));
    }

    /** A configured feature: its "type" (a registered feature) with its "config". */
    private static ConfiguredFeature<?, ?> configuredFeature(JsonObject json) {
        Feature<?> feature = BuiltInRegistries.FEATURE.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (feature == null) throw new IllegalStateException("The stand-in has no feature " + json.get("type").getAsString());
        return feature.configured(json.has("config") ? json.getAsJsonObject("config") : new JsonObject());
    }

    private static Holder<Biome> biomeHolder(Registry<Biome> biomes, String id) {
        Biome biome = biomes.get(ResourceLocation.parse(id));
        if (biome == null) throw new IllegalStateException("Unknown biome " + id);
        return biomes.wrapAsHolder(biome);
    }

    /** Binds each tag file of the registry's folder; "#ns:tag" entries are taken from the other tags. */
    private static <T> void bindTags(List<Path> roots, Registry<T> registry) {
        Map<ResourceLocation, JsonElement> files = list(roots, "tags/" + registry.key().location().getPath());
        Map<ResourceLocation, List<ResourceLocation>> members = new LinkedHashMap<>();
        for (ResourceLocation tag : files.keySet()) resolve(tag, files, members, new ArrayList<>());
        members.forEach((tag, ids) -> registry.bindTag(TagKey.create(registry.key(), tag), ids));
    }

    private static List<ResourceLocation> resolve(ResourceLocation tag, Map<ResourceLocation, JsonElement> files,
            Map<ResourceLocation, List<ResourceLocation>> members, List<ResourceLocation> visiting) {
        if (members.containsKey(tag)) return members.get(tag);
        // A missing or circular reference adds nothing here, and "required" is ignored, while
        // Minecraft rejects a tag with a missing required reference.
        if (visiting.contains(tag) || !files.containsKey(tag)) return List.of();
        visiting.add(tag);
        List<ResourceLocation> ids = new ArrayList<>();
        for (JsonElement value : files.get(tag).getAsJsonObject().getAsJsonArray("values")) {
            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (entry.startsWith("#")) ids.addAll(resolve(ResourceLocation.parse(entry.substring(1)), files, members, visiting));
            else ids.add(ResourceLocation.parse(entry));
        }
        members.put(tag, ids);
        return ids;
    }

    /** Every data/<ns>/<kind>/<path>.json of the roots, by ns:path; later roots add to (tags) or replace earlier files. */
    private static Map<ResourceLocation, JsonElement> list(List<Path> roots, String kind) {
        Map<ResourceLocation, JsonElement> found = new LinkedHashMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path folder = namespace.resolve(kind);
                    if (!Files.isDirectory(folder)) continue;
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String path = folder.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                    path.substring(0, path.length() - ".json".length()));
                            JsonElement json = JsonParser.parseString(Files.readString(file));
                            found.merge(id, json, RegistryDataLoader::mergeTag);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read data from " + root, e);
            }
        }
        return found;
    }

    /** Tag files of the same id add their values together unless the later one replaces. */
    private static JsonElement mergeTag(JsonElement earlier, JsonElement later) {
        if (!earlier.isJsonObject() || !later.isJsonObject() || !later.getAsJsonObject().has("values")) return later;
        JsonObject merged = later.getAsJsonObject().deepCopy();
        if (!merged.has("replace") || !merged.get("replace").getAsBoolean()) {
            merged.getAsJsonArray("values").addAll(earlier.getAsJsonObject().getAsJsonArray("values"));
        }
        return merged;
    }

    private static List<Path> dataRoots(ClassLoader classLoader, List<Path> dataPacks) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(classLoader.getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        roots.add(FileSystems.getFileSystem(uri).getPath("/data"));
                    } catch (FileSystemNotFoundException e) {
                        roots.add(FileSystems.newFileSystem(uri, Map.of()).getPath("/data"));
                    }
                } else {
                    roots.add(Path.of(uri));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list the data folders", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (Path pack : dataPacks) if (Files.isDirectory(pack.resolve("data"))) roots.add(pack.resolve("data"));
        return roots;
    }
}
