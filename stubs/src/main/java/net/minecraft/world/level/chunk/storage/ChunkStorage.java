// Stand-in for Minecraft's ChunkStorage.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * A level's changed chunks saved one NBT file each (c.<x>.<z>.dat: the placed blocks and the block entities),
 * read back when the chunk loads again.
 */
public class ChunkStorage {
    private final Path folder;

    public ChunkStorage(Path folder) { this.folder = folder; }

    private Path file(LevelChunk chunk) { return folder.resolve("c." + chunk.getPos().x + "." + chunk.getPos().z + ".dat"); }

    /**
     * The game's ChunkStorage takes a chunk position and a finished tag and queues the write into
     * region files; this one builds the tag from the chunk, writes it at once and does nothing
     * while the chunk is not marked unsaved.
     */
    public void write(LevelChunk chunk) {
        if (!chunk.isUnsaved()) return;
        CompoundTag root = new CompoundTag();
        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> placed : chunk.placedBlocks().entrySet()) {
            CompoundTag block = NbtUtils.writeBlockState(placed.getValue());
            block.putLong("pos", placed.getKey().asLong());
            blocks.add(block);
        }
        root.put("blocks", blocks);
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            ResourceLocation type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
            if (type == null) continue;
            CompoundTag tag = blockEntity.saveWithoutMetadata(chunk.getLevel().registryAccess());
            tag.putString("id", type.toString());
            tag.putLong("pos", blockEntity.getBlockPos().asLong());
            blockEntities.add(tag);
        }
        root.put("block_entities", blockEntities);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(root, file(chunk));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save chunk " + chunk.getPos(), e);
        }
        chunk.setUnsaved(false);
    }

    /** Whether the chunk was saved before (it then has its placed blocks and block entities back). */
    public boolean read(LevelChunk chunk) {
        Path file = file(chunk);
        if (!Files.isRegularFile(file)) return false;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load chunk " + chunk.getPos(), e);
        }
        ListTag blocks = root.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            chunk.setBlockState(BlockPos.of(block.getLong("pos")), NbtUtils.readBlockState(block), false);
        }
        ListTag blockEntities = root.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag tag = blockEntities.getCompound(i);
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
            BlockPos pos = BlockPos.of(tag.getLong("pos"));
            if (type == null) continue;
            BlockEntity blockEntity = type.create(pos, chunk.getBlockState(pos));
            blockEntity.loadWithComponents(tag, chunk.getLevel().registryAccess());
            chunk.setBlockEntity(blockEntity);
        }
        chunk.setUnsaved(false);
        return true;
    }
}
