package dev.telvitor.common.cobblemonsafari.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * A jigsaw structure that only generates where the ground under its footprint is dry and level:
 * <ul>
 *     <li><b>Dryness</b>: at every sampled footprint column the worldgen surface heightmap and the ocean-floor heightmap must agree.</li>
 *     <li><b>Levelness</b>: the highest and lowest sampled floor heights must be within {@link #maxRelief}.</li>
 * </ul>
 * Optionally it also refuses sites within {@link #structureClearance} chunks of a structure from another random-spread set.
 */
public final class DryJigsawStructure extends Structure {

    /** Relief allowed when the data does not set one. */
    private static final int DEFAULT_MAX_RELIEF = 4;

    /**
     * With SAMPLE_STEP 3, the largest radius samples 33 × 33 = 1089 columns, each with two
     * heightmap lookups.
     */
    private static final int MAX_FOOTPRINT_RADIUS = 48;

    /** Largest relief the codec accepts. */
    private static final int MAX_RELIEF_LIMIT = 64;

    /** Largest clearance, in chunks, the codec accepts. */
    private static final int MAX_CLEARANCE = 8;

    /** Distance in blocks between sampled footprint columns. */
    private static final int SAMPLE_STEP = 3;

    public static final MapCodec<DryJigsawStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Structure.settingsCodec(instance),
            Structure.DIRECT_CODEC.fieldOf("jigsaw").forGetter(structure -> structure.jigsaw),
            Codec.intRange(1, MAX_FOOTPRINT_RADIUS).fieldOf("footprint_radius").forGetter(structure -> structure.footprintRadius),
            Codec.intRange(0, MAX_RELIEF_LIMIT).optionalFieldOf("max_relief", DEFAULT_MAX_RELIEF).forGetter(structure -> structure.maxRelief),
            Codec.intRange(0, MAX_CLEARANCE).optionalFieldOf("structure_clearance", 0).forGetter(structure -> structure.structureClearance))
            .apply(instance, DryJigsawStructure::new));

    private final Structure jigsaw;
    private final int footprintRadius;
    private final int maxRelief;

    /** Distance in chunks that must be free of structures from other random-spread sets; zero disables the check. */
    private final int structureClearance;

    private DryJigsawStructure(final StructureSettings settings, final Structure jigsaw, final int footprintRadius, final int maxRelief,
            final int structureClearance) {
        super(settings);
        this.jigsaw = jigsaw;
        this.footprintRadius = footprintRadius;
        this.maxRelief = maxRelief;
        this.structureClearance = structureClearance;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(final GenerationContext context) {
        // Placement is left to the wrapped jigsaw. This only filters its result and keeps its
        // position.
        Optional<GenerationStub> stub = this.jigsaw.findValidGenerationPoint(context);
        // The dry and level test runs first because the clearance scan walks every structure set.
        if (stub.isEmpty() || !isDryAndEven(context, stub.get().position())) {
            return Optional.empty();
        }
        // A clearance of zero skips the scan entirely.
        return this.structureClearance <= 0 || !nearOtherStructure(context) ? stub : Optional.empty();
    }

    /**
     * Whether any random-spread set not containing this structure would place a structure within {@link #structureClearance} chunks
     * of here. Walks the placement cells covering that square and checks each candidate chunk's distance, the placement's own
     * restrictions and the biome at the candidate.
     */
    private boolean nearOtherStructure(final GenerationContext context) {
        ChunkPos here = context.chunkPos();
        long seed = context.seed();
        for (StructureSet set : context.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
            // This structure's own set is skipped so it never blocks itself. Sets that are not
            // random-spread are never considered.
            if (!(set.placement() instanceof RandomSpreadStructurePlacement placement) || contains(set, this)) {
                continue;
            }
            int spacing = placement.spacing();
            // The cells overlapping the square of chunks within the clearance. Example: here.x 10,
            // clearance 2, spacing 8 gives cells floorDiv(8, 8) = 1 through floorDiv(12, 8) = 1,
            // so only the cell at chunk 8.
            for (int cellX = Math.floorDiv(here.x - this.structureClearance, spacing); cellX <= Math.floorDiv(here.x + this.structureClearance, spacing); cellX++) {
                for (int cellZ = Math.floorDiv(here.z - this.structureClearance, spacing); cellZ <= Math.floorDiv(here.z + this.structureClearance, spacing); cellZ++) {
                    ChunkPos candidate = placement.getPotentialStructureChunk(seed, cellX * spacing, cellZ * spacing);
                    // The square uses Chebyshev distance in chunks. A hit means the other set
                    // would attempt that chunk in a matching biome; that structure's own
                    // generation checks are not run.
                    if (Math.abs(candidate.x - here.x) <= this.structureClearance && Math.abs(candidate.z - here.z) <= this.structureClearance
                            && placement.applyAdditionalChunkRestrictions(candidate.x, candidate.z, seed)
                            && acceptsBiomeAt(context, set, candidate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean contains(final StructureSet set, final Structure structure) {
        for (StructureSet.StructureSelectionEntry entry : set.structures()) {
            // Compared by identity, not equality.
            if (entry.structure().value() == structure) {
                return true;
            }
        }
        return false;
    }

    /** Whether any structure of the set accepts the biome at the surface of the chunk's middle column. */
    private static boolean acceptsBiomeAt(final GenerationContext context, final StructureSet set, final ChunkPos chunk) {
        BlockPos origin = new BlockPos(chunk.getMiddleBlockX(), 0, chunk.getMiddleBlockZ());
        // The biome is taken at the worldgen surface of the middle column, converted to quart
        // coordinates.
        int y = context.chunkGenerator().getBaseHeight(origin.getX(), origin.getZ(), Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
        Holder<Biome> biome = context.biomeSource().getNoiseBiome(QuartPos.fromBlock(origin.getX()), QuartPos.fromBlock(y), QuartPos.fromBlock(origin.getZ()), context.randomState().sampler());
        for (StructureSet.StructureSelectionEntry entry : set.structures()) {
            if (entry.structure().value().biomes().contains(biome)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDryAndEven(final GenerationContext context, final BlockPos centre) {
        ChunkGenerator generator = context.chunkGenerator();
        // The extremes start inverted so the first sample sets both.
        int lowestFloor = Integer.MAX_VALUE;
        int highestFloor = Integer.MIN_VALUE;
        // Samples start at -radius. The +radius edge is reached only when 2 × radius is a multiple
        // of 3; radius 4 samples -4, -1 and 2.
        for (int dx = -this.footprintRadius; dx <= this.footprintRadius; dx += SAMPLE_STEP) {
            for (int dz = -this.footprintRadius; dz <= this.footprintRadius; dz += SAMPLE_STEP) {
                int x = centre.getX() + dx;
                int z = centre.getZ() + dz;
                int surface = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                int floor = generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
                if (surface != floor) {
                    return false; // something non-solid, such as water, sits above the floor
                }
                lowestFloor = Math.min(lowestFloor, floor);
                highestFloor = Math.max(highestFloor, floor);
                // Stops as soon as the spread so far exceeds maxRelief.
                if (highestFloor - lowestFloor > this.maxRelief) {
                    return false; // dry, but the ground drops away under the footprint
                }
            }
        }
        return true;
    }

    @Override
    public StructureType<?> type() {
        return SafariWorldgen.dryJigsawType();
    }
}
