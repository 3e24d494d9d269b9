// Stand-in for Minecraft's Structure.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A structure kind's settings and where it would start. Its data is read through the codec of its "type".
 */
public abstract class Structure {
    /** A structure of any registered type, by its "type" field. */
    public static final Codec<Structure> DIRECT_CODEC = new Codec<>() {
        @Override public <T> DataResult<Structure> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T typeName = map.get("type");
                DataResult<String> name = typeName == null ? DataResult.error(() -> "No key type in map") : ops.getStringValue(typeName);
                return name.flatMap(id -> {
                    StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(id));
                    return type == null ? DataResult.error(() -> "Unknown structure type: " + id) : type.codec().decode(ops, map).map(s -> (Structure) s);
                });
            });
        }

        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Structure value) {
            Map<T, T> fields = new LinkedHashMap<>();
            fields.put(ops.createString("type"), ops.createString(String.valueOf(BuiltInRegistries.STRUCTURE_TYPE.getKey(value.type()))));
            return encodeAs(value.type(), value, ops, fields).map(ops::createMap);
        }

        @SuppressWarnings("unchecked")
        private <S extends Structure, T> DataResult<Map<T, T>> encodeAs(StructureType<S> type, Structure value, DynamicOps<T> ops, Map<T, T> fields) {
            return type.codec().encode((S) value, ops, fields);
        }
    };

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(structure -> structure.settings);
    }

    public HolderSet<Biome> biomes() { return settings.biomes(); }

    /** Where the structure would start in the context's chunk, if anywhere: a point of its own in one of its biomes. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context).filter(stub -> biomes().contains(context.biomeSource().getNoiseBiome(QuartPos.fromBlock(stub.position().getX()),
                QuartPos.fromBlock(stub.position().getY()), QuartPos.fromBlock(stub.position().getZ()), context.randomState().sampler())));
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** A structure's common settings: the biomes it starts in (a biome, a list of biomes or a "#" biome tag), read with the registries. */
    public record StructureSettings(HolderSet<Biome> biomes) {
        public static final MapCodec<StructureSettings> CODEC = new MapCodec<>() {
            @Override public <T> DataResult<StructureSettings> decode(DynamicOps<T> ops, MapLike<T> input) {
                T biomes = input.get("biomes");
                if (biomes == null) return DataResult.error(() -> "No key biomes in map");
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Biomes are read with the registries");
                Registry<Biome> registry = registryOps.registryAccess().registryOrThrow(Registries.BIOME);
                Optional<String> one = ops.getStringValue(biomes).result();
                if (one.isPresent() && one.get().startsWith("#")) {
                    TagKey<Biome> tag = TagKey.create(Registries.BIOME, ResourceLocation.parse(one.get().substring(1)));
                    return DataResult.success(new StructureSettings(registry.getTag(tag).<HolderSet<Biome>>map(set -> set).orElse(HolderSet.direct())));
                }
                List<Holder<Biome>> holders = new ArrayList<>();
                for (String id : one.map(List::of).orElseGet(() -> ops.getStream(biomes).result().orElse(Stream.empty())
                        .map(element -> ops.getStringValue(element).result().orElse("")).toList())) {
                    Optional<Holder.Reference<Biome>> biome = registry.getHolder(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(id)));
                    if (biome.isEmpty()) return DataResult.error(() -> "Unknown biome " + id);
                    holders.add(biome.get());
                }
                return DataResult.success(new StructureSettings(HolderSet.direct(holders)));
            }

            // Writes no fields, not even the biomes, unlike Minecraft, whose settings codec writes
            // the biomes, spawn overrides, step and terrain adaptation.
            @Override public <T> DataResult<Map<T, T>> encode(StructureSettings value, DynamicOps<T> ops, Map<T, T> prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    /** What a structure is asked to start with. */
    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {}

    /** Where a structure starts, and its pieces. */
    public record GenerationStub(BlockPos position, List<StructurePiece> pieces) {}
}
