// Stand-in for Minecraft's ChunkAccess: a chunk at any stage of generation, with the structures that start in it or reach into it.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos pos;
    private final LevelHeightAccessor heightAccessor;
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    /** Per structure, the chunks (packed) where its starts that reach into this chunk are. */
    private final Map<Structure, LongSet> structureReferences = new HashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.pos = pos;
        this.heightAccessor = heightAccessor;
    }

    public ChunkPos getPos() { return pos; }

    @Override public int getMinBuildHeight() { return heightAccessor.getMinBuildHeight(); }

    @Override public int getMaxBuildHeight() { return heightAccessor.getMaxBuildHeight(); }

    public StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }

    /**
     * Unlike Minecraft, storing a start doesn't mark the chunk unsaved.
     */
    public void setStartForStructure(Structure structure, StructureStart start) { structureStarts.put(structure, start); }

    /**
     * The live map is returned, while Minecraft returns an unmodifiable view.
     */
    public Map<Structure, StructureStart> getAllStarts() { return structureStarts; }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
    }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        // Minecraft also marks the chunk unsaved here; this stub doesn't.
        structureReferences.computeIfAbsent(structure, key -> new LongOpenHashSet()).add(startChunk);
    }

    /** The structures that reach into this chunk. */
    public Map<Structure, LongSet> getAllReferences() { return structureReferences; }

    public void setAllReferences(Map<Structure, LongSet> references) {
        structureReferences.clear();
        structureReferences.putAll(references);
    }

    public boolean hasAnyStructureReferences() { return !structureReferences.isEmpty(); }
}
