// Stand-in for Minecraft's StructureManager: the structures generated in a level (none on the stand-in's flat terrain).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class StructureManager {
    public boolean hasAnyStructureAt(BlockPos pos) { return false; }
}
