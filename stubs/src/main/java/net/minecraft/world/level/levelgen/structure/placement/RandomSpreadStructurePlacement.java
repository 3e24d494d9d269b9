// Stand-in for Minecraft's RandomSpreadStructurePlacement.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * One start per spacing-by-spacing cell of chunks, at a seeded random spot that keeps separation from the cell's
 * far edge.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int spacing() { return spacing; }

    public int separation() { return separation; }

    @Override protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos potential = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return potential.x == chunkX && potential.z == chunkZ;
    }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing), cellZ = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.create(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        int range = spacing - separation;
        // Each offset is one draw from 0 to spacing - separation - 1, as with Minecraft's linear
        // spread type; Minecraft's triangular spread type, which averages two draws, is not
        // offered here.
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }
}
