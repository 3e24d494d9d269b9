// Stand-in for Minecraft's ChunkGeneratorStructureState: a level's structure sets and the seed their placements use.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    private ChunkGeneratorStructureState(RandomState randomState, long levelSeed, List<Holder<StructureSet>> possibleStructureSets) {
        this.randomState = randomState;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = possibleStructureSets;
    }

    /** The sets with a structure that may start in one of the biome source's biomes. */
    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, BiomeSource biomeSource, Registry<StructureSet> sets) {
        List<Holder<StructureSet>> possible = new ArrayList<>();
        for (ResourceLocation id : sets.keySet()) {
            Holder<StructureSet> set = sets.getHolderOrThrow(ResourceKey.create(Registries.STRUCTURE_SET, id));
            if (set.value().structures().stream().anyMatch(entry -> biomeSource.possibleBiomes().stream().anyMatch(entry.structure().value().biomes()::contains))) {
                possible.add(set);
            }
        }
        // The game's own ChunkGeneratorStructureState also works out the positions of
        // concentric-ring placements, such as strongholds'; this stub keeps only the filtered
        // sets, the seed and the random state.
        return new ChunkGeneratorStructureState(randomState, seed, possible);
    }

    public List<Holder<StructureSet>> possibleStructureSets() { return possibleStructureSets; }

    public RandomState randomState() { return randomState; }

    public long getLevelSeed() { return levelSeed; }

    /** Whether the set's placement starts a structure within range chunks (each way) of the chunk. */
    public boolean hasStructureChunkInRange(Holder<StructureSet> set, int chunkX, int chunkZ, int range) {
        for (int x = chunkX - range; x <= chunkX + range; x++) {
            for (int z = chunkZ - range; z <= chunkZ + range; z++) {
                if (set.value().placement().isStructureChunk(this, x, z)) return true;
            }
        }
        return false;
    }
}
