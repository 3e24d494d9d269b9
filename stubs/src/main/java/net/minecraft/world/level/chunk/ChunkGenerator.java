// Stand-in for Minecraft's ChunkGenerator: flat terrain (the overworld's; NoiseBasedChunkGenerator shapes the Safari's), structure starts and decoration.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Stone, three layers of dirt and grass with its top at sea level, under the biomes of its biome source.
 */
public class ChunkGenerator {
    /** The decoration step of the game's surface structures: structures are placed after the features of the steps before it. */
    private static final int SURFACE_STRUCTURES_STEP = 4;

    private final BiomeSource biomeSource;
    private final int seaLevel;

    public ChunkGenerator(BiomeSource biomeSource, int seaLevel) {
        this.biomeSource = biomeSource;
        this.seaLevel = seaLevel;
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    public int getSeaLevel() { return seaLevel; }

    /** The generated block at a position, before anything is placed. */
    public BlockState baseState(int x, int y, int z, RandomState random) {
        if (y > seaLevel) return Blocks.AIR.defaultBlockState();
        if (y == seaLevel) return Blocks.GRASS_BLOCK.defaultBlockState();
        return y >= seaLevel - 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /** The y of the column's highest generated block that is not air. */
    public int generatedTop(int x, int z, RandomState random) { return seaLevel; }

    /** The height of the generated column: one above its top counted block. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int y = Math.min(level.getMaxBuildHeight() - 1, generatedTop(x, z, random)); y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(baseState(x, y, z, random))) return y + 1;
        }
        return level.getMinBuildHeight();
    }

    /**
     * Starts, in the chunk, a structure of each set whose placement picks it: one drawn by weight, the next one tried
     * when it finds no place.
     */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk,
            StructureTemplateManager structureTemplateManager) {
        ChunkPos pos = chunk.getPos();
        for (Holder<StructureSet> set : structureState.possibleStructureSets()) {
            if (!set.value().placement().isStructureChunk(structureState, pos.x, pos.z)) continue;
            List<StructureSet.StructureSelectionEntry> left = new ArrayList<>(set.value().structures());
            RandomSource random = RandomSource.create(structureState.getLevelSeed() ^ pos.toLong());
            while (!left.isEmpty()) {
                int pick = random.nextInt(left.stream().mapToInt(StructureSet.StructureSelectionEntry::weight).sum());
                StructureSet.StructureSelectionEntry chosen = left.getLast();
                for (StructureSet.StructureSelectionEntry entry : left) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        chosen = entry;
                        break;
                    }
                }
                if (tryGenerateStructure(chosen, structureManager, registryAccess, structureState.randomState(), structureTemplateManager,
                        structureState.getLevelSeed(), chunk, pos, SectionPos.bottomOf(chunk))) break;
                left.remove(chosen);
            }
        }
    }

    private boolean tryGenerateStructure(StructureSet.StructureSelectionEntry entry, StructureManager structureManager, RegistryAccess registryAccess,
            RandomState random, StructureTemplateManager structureTemplateManager, long seed, ChunkAccess chunk, ChunkPos chunkPos, SectionPos sectionPos) {
        Structure structure = entry.structure().value();
        Optional<Structure.GenerationStub> stub = structure.findValidGenerationPoint(
                new Structure.GenerationContext(registryAccess, this, biomeSource, random, structureTemplateManager, seed, chunkPos, chunk));
        if (stub.isEmpty() || stub.get().pieces().isEmpty()) return false;
        chunk.setStartForStructure(structure, new StructureStart(structure, chunkPos, stub.get().pieces()));
        return true;
    }

    /**
     * Decorates the chunk step by step (the index in a biome's feature lists): the features of the biomes in its middle
     * column, each once, through {@link PlacedFeature#placeWithBiomeCheck} from the chunk's lowest corner, and at the
     * surface structures' step the parts of the structures reaching into it.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ());
        BoundingBox box = new BoundingBox(origin.getX(), level.getMinBuildHeight(), origin.getZ(), origin.getX() + 15, level.getMaxBuildHeight() - 1, origin.getZ() + 15);
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y += 16) biomes.add(level.getBiome(new BlockPos(pos.getMiddleBlockX(), y, pos.getMiddleBlockZ())));
        int steps = SURFACE_STRUCTURES_STEP + 1;
        for (Holder<Biome> biome : biomes) steps = Math.max(steps, biome.value().getGenerationSettings().features().size());
        RandomSource random = RandomSource.create(level.getSeed() ^ pos.toLong());
        for (int step = 0; step < steps; step++) {
            if (step == SURFACE_STRUCTURES_STEP) {
                for (Map.Entry<Structure, LongSet> reference : chunk.getAllReferences().entrySet()) {
                    for (long startChunk : reference.getValue()) {
                        ChunkPos at = new ChunkPos(startChunk);
                        StructureStart start = level.getChunk(at.x, at.z).getStartForStructure(reference.getKey());
                        if (start != null) start.placeInChunk(level, structureManager, this, random, box, pos);
                    }
                }
            }
            Set<PlacedFeature> placed = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Holder<Biome> biome : biomes) {
                List<HolderSet<PlacedFeature>> features = biome.value().getGenerationSettings().features();
                if (step >= features.size()) continue;
                for (Holder<PlacedFeature> feature : features.get(step)) {
                    if (placed.add(feature.value())) feature.value().placeWithBiomeCheck(level, this, random, origin);
                }
            }
        }
    }
}
