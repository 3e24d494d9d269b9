// Stand-in for Minecraft's JigsawStructure: the stand-in places its start pool's first template only, unturned, at the chunk's corner.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Starts at the chunk's lowest corner, at {@code start_height} ({@code {"absolute": y}}) above the column's height of
 * {@code project_start_to_heightmap} (or at that y when there is none).
 */
public class JigsawStructure extends Structure {
    /**
     * Reads only the absolute form of start_height, unlike Minecraft, which reads any height
     * provider there, such as a constant or a uniform range.
     */
    private static final Codec<Integer> ABSOLUTE = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("absolute").forGetter((Integer y) -> y)).apply(instance, y -> y));
    public static final MapCodec<JigsawStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Structure.settingsCodec(instance),
            ResourceLocation.CODEC.fieldOf("start_pool").forGetter(structure -> structure.startPool),
            ABSOLUTE.optionalFieldOf("start_height", 0).forGetter(structure -> structure.startHeight),
            Codec.STRING.xmap(Heightmap.Types::valueOf, Heightmap.Types::name).optionalFieldOf("project_start_to_heightmap")
                    .forGetter(structure -> structure.projectStartToHeightmap))
            .apply(instance, JigsawStructure::new));

    private final ResourceLocation startPool;
    private final int startHeight;
    private final Optional<Heightmap.Types> projectStartToHeightmap;

    public JigsawStructure(StructureSettings settings, ResourceLocation startPool, int startHeight, Optional<Heightmap.Types> projectStartToHeightmap) {
        super(settings);
        this.startPool = startPool;
        this.startHeight = startHeight;
        this.projectStartToHeightmap = projectStartToHeightmap;
    }

    @Override protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        StructureTemplatePool pool = context.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL).get(startPool);
        if (pool == null || pool.templates().isEmpty()) return Optional.empty();
        Optional<StructureTemplate> template = context.structureTemplateManager().get(pool.templates().getFirst());
        if (template.isEmpty()) return Optional.empty();
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMinBlockX(), z = chunk.getMinBlockZ();
        // Samples the heightmap at the chunk's corner column, unlike Minecraft, which samples it
        // at the middle of the start piece's box.
        int y = startHeight + projectStartToHeightmap
                .map(type -> context.chunkGenerator().getBaseHeight(x, z, type, context.heightAccessor(), context.randomState())).orElse(0);
        BlockPos position = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(position, List.of(new StructurePiece(template.get(), position))));
    }

    @Override public StructureType<?> type() { return StructureType.JIGSAW; }
}
