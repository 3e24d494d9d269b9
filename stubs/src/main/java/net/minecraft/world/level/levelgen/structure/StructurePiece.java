// Stand-in for Minecraft's StructurePiece (as the jigsaw's pool element pieces): a template placed at a position, unturned.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class StructurePiece {
    private final StructureTemplate template;
    private final BlockPos position;

    public StructurePiece(StructureTemplate template, BlockPos position) {
        this.template = template;
        this.position = position;
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(position.getX(), position.getY(), position.getZ(), position.getX() + template.getSize().getX() - 1,
                position.getY() + template.getSize().getY() - 1, position.getZ() + template.getSize().getZ() - 1);
    }

    /** Places the part of the template inside the box (one chunk's, as world generation places it chunk by chunk). */
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox box,
            ChunkPos chunkPos) {
        template.placeInWorld(level, position, position, new StructurePlaceSettings().setBoundingBox(box), random, Block.UPDATE_CLIENTS);
    }
}
