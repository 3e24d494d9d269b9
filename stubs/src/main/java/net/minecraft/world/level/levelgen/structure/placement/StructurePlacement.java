// Stand-in for Minecraft's StructurePlacement: where a structure set may start.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    /** Extra per-chunk conditions (frequency); the stand-in's placements have none. */
    public boolean applyAdditionalChunkRestrictions(int chunkX, int chunkZ, long seed) { return true; }
}
