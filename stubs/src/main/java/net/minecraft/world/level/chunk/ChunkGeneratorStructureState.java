// Stand-in for Minecraft's ChunkGeneratorStructureState: where structure sets place structures. The stand-in's flat terrain generates none.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    public boolean hasStructureChunkInRange(Holder<StructureSet> set, int chunkX, int chunkZ, int range) { return false; }
}
