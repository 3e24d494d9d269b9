// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed (rotation, pivot, processors, the box it is kept in).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    /**
     * Has no setter in this stub, so it always stays Mirror.NONE; Minecraft's settings have
     * setMirror.
     */
    private Mirror mirror = Mirror.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    /**
     * Like knownShape, this is stored without the getters Minecraft's settings have
     * (isIgnoreEntities, getKnownShape).
     */
    private boolean ignoreEntities;
    private boolean knownShape;
    private BoundingBox boundingBox;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setRotationPivot(BlockPos pivot) {
        this.rotationPivot = pivot;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings setKnownShape(boolean knownShape) {
        this.knownShape = knownShape;
        return this;
    }

    public StructurePlaceSettings setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public StructurePlaceSettings addProcessor(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public Rotation getRotation() { return rotation; }

    public Mirror getMirror() { return mirror; }

    public BlockPos getRotationPivot() { return rotationPivot; }

    public List<StructureProcessor> getProcessors() { return processors; }

    /** Blocks outside it are not placed; null places all. */
    public BoundingBox getBoundingBox() { return boundingBox; }
}
