// Stand-in for Minecraft's StructureTemplate.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A saved structure (size, block palette, blocks with their block entity NBT) and its placement, turned and run
 * through processors.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }

    /** Reads the structure file's size, palette and blocks. */
    public void load(CompoundTag tag) {
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2));
        ListTag paletteTag = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.readBlockState(paletteTag.getCompound(i)));
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        blocks.clear();
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            CompoundTag nbt = block.contains("nbt") ? block.getCompound("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(block.getInt("state")), nbt));
        }
    }

    /** A template position turned about the pivot (mirroring is not used by the mods). */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), z = pos.getZ(), px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, pos.getY(), pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, pos.getY(), pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, pos.getY(), px + pz - x);
        };
    }

    /** Places every block at origin + its turned position (inside the settings' box, if any), through the settings' processors. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo original : blocks) {
            BlockPos at = transform(original.pos(), settings.getMirror(), settings.getRotation(), settings.getRotationPivot()).offset(origin.getX(), origin.getY(), origin.getZ());
            if (settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(at)) continue;
            StructureBlockInfo placed = new StructureBlockInfo(at, original.state().rotate(settings.getRotation()), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (placed == null) break;
                placed = processor.processBlock(level, origin, pivot, original, placed, settings);
            }
            if (placed == null) continue;
            level.setBlock(placed.pos(), placed.state(), flags);
            BlockEntity blockEntity = level.getBlockEntity(placed.pos());
            if (blockEntity != null && placed.nbt() != null) blockEntity.loadWithComponents(placed.nbt(), level.registryAccess());
        }
        return true;
    }

    /** One block of a template: its position, state and block entity NBT. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}
}
