package dev.telvitor.common.cobblemonsafari.structure;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.park.ParkBoundary;
import dev.telvitor.common.cobblemonsafari.worldgen.SafariStructureFilter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Rest-house locations: finds dry, even spots inside the park around an anchor.
 *
 * The search walks a 12-block grid over squares of growing radius; each square
 * is tried once with a strict relief cap and once with a relaxed one before the
 * next, larger square is tried. Spots too close to another house or to one of
 * the safari ruin structures are skipped. Candidates are scored by relief and
 * distance, then re-checked on a dense grid so every sampled footprint column
 * is dry.
 */
final class RestHouseSites {

    /** The search grid spacing. */
    private static final int STEP = 12;
    /** House-local sample columns for the relief check. */
    private static final int[] SAMPLE_X = {-1, 0, 10, 19, 20};
    /**
     * The -1 and TEMPLATE + 1 entries sample one column past each edge of the footprint.
     */
    private static final int[] SAMPLE_Z = {-1, 0, 9, 18, 19};
    /** Largest height spread accepted on the first pass. */
    private static final int MAX_RELIEF = 5;
    /** Largest height spread accepted on the relaxed pass. */
    private static final int RELAXED_RELIEF = 10;
    /** Score cost of one block of relief, against one block of distance. */
    private static final int RELIEF_WEIGHT = STEP;
    /** Search radius multipliers, tried nearest first. */
    private static final int[] RADIUS_FACTORS = {1, 2, 4};
    /** Most dry spots returned per search, best first. */
    static final int MAX_CANDIDATES = 6;
    /** Spacing of the dense dryness re-check over the footprint. */
    private static final int DENSE_STEP = 4;
    /** How far the dense re-check reaches past the footprint's edges. */
    private static final int DENSE_MARGIN = 2;
    private static final int TEMPLATE_X = 19;
    private static final int TEMPLATE_Z = 18;
    /** Least distance between two houses. */
    private static final int MIN_HOUSE_SPACING = 64;

    /** The safari ruin structure sets a house keeps clear of. */
    private static final List<ResourceKey<StructureSet>> SAFARI_STRUCTURE_SETS = List.of(
            ResourceKey.create(Registries.STRUCTURE_SET, CobblemonSafari.id("safari_ruins/towers")),
            ResourceKey.create(Registries.STRUCTURE_SET, CobblemonSafari.id("safari_ruins/ruins")),
            ResourceKey.create(Registries.STRUCTURE_SET, CobblemonSafari.id("safari_ruins/habitats")));
    /** How many chunks a house keeps from those structures. */
    private static final int STRUCTURE_CLEARANCE_CHUNKS = 3;

    private RestHouseSites() {
    }

    /**
     * The housing spots around an anchor within {@code radius} blocks, widening
     * up to four times the radius when nothing is found: best-scored dry ground
     * first, apart from the {@code taken} spots. Empty when no spot is found at all.
     */
    static List<int[]> candidates(ServerLevel level, int anchorX, int anchorZ, int radius, List<int[]> taken) {
        // Built once per call, so the registry lookups and biome filtering run once for every
        // radius and pass.
        Context context = new Context(level);
        for (int factor : RADIUS_FACTORS) {
            // A relaxed spot at one radius wins over a strict spot at a wider radius.
            for (int maxRelief : new int[]{MAX_RELIEF, RELAXED_RELIEF}) {
                List<int[]> found = search(context, anchorX, anchorZ, radius * factor, taken, maxRelief);
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        CobblemonSafari.LOGGER.warn("No dry, even spot for the rest house within {} blocks of {}, {}",
                radius * RADIUS_FACTORS[RADIUS_FACTORS.length - 1], anchorX, anchorZ);
        return List.of();
    }

    /** Samples every grid cell within the radius; up to {@link #MAX_CANDIDATES} come back, lowest score first. */
    private static List<int[]> search(Context context, int anchorX, int anchorZ, int radius,
                                      List<int[]> taken, int maxRelief) {
        List<double[]> scored = new ArrayList<>(); // { relief-weighted distance, x, z }
        // (2r / 12 + 1)² cells, each with up to 25 sampled columns. At radius 48 that is 81 cells;
        // at 192 it is 1089.
        for (int dx = -radius; dx <= radius; dx += STEP) {
            for (int dz = -radius; dz <= radius; dz += STEP) {
                int x = anchorX + dx;
                int z = anchorZ + dz;
                if (tooClose(x, z, taken) || nearStructure(context, x, z)) {
                    continue;
                }
                int relief = relief(context, x, z, maxRelief);
                if (relief < 0) {
                    continue;
                }
                // One block of relief costs as much as 12 blocks of distance. Relief 2 at offset
                // (12, 16) scores 24 + 20 = 44.
                double score = relief * RELIEF_WEIGHT + Math.sqrt((double) dx * dx + (double) dz * dz);
                scored.add(new double[]{score, x, z});
            }
        }
        scored.sort((a, b) -> Double.compare(a[0], b[0]));
        // The sparse relief samples can miss wet columns between them: only spots
        // dry on the dense grid are kept.
        List<int[]> result = new ArrayList<>();
        for (double[] candidate : scored) {
            int x = (int) candidate[1];
            int z = (int) candidate[2];
            if (!dryOnDenseGrid(context, x, z)) {
                continue;
            }
            result.add(new int[]{x, z});
            if (result.size() == MAX_CANDIDATES) {
                break;
            }
        }
        return result;
    }

    /** Whether every column of a dense grid over the footprint is dry land above sea level. */
    private static boolean dryOnDenseGrid(Context context, int x, int z) {
        // Facing depends on the spot, so the footprint is rotated per spot before columns are
        // sampled.
        Direction facing = RestHouses.doorFacing(x, z);
        // From -2 in steps of 4: x takes -2..18 and z takes -2..18, six values each, 36 columns.
        for (int lx = -DENSE_MARGIN; lx <= TEMPLATE_X + DENSE_MARGIN; lx += DENSE_STEP) {
            for (int lz = -DENSE_MARGIN; lz <= TEMPLATE_Z + DENSE_MARGIN; lz += DENSE_STEP) {
                BlockPos column = RestHouseBuilder.column(x, z, facing, lx, lz);
                int surface = context.height(column, Heightmap.Types.WORLD_SURFACE_WG);
                int ground = context.height(column, Heightmap.Types.OCEAN_FLOOR_WG);
                // WORLD_SURFACE_WG counts liquid and OCEAN_FLOOR_WG does not, so a mismatch means
                // water or lava on the ground.
                if (surface != ground || ground <= context.seaLevel) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Worldgen-space relief of the footprint samples, or -1 when any sample is outside the park, wet, at or below sea level, or the spread passes {@code maxRelief}. */
    private static int relief(Context context, int x, int z, int maxRelief) {
        Direction facing = RestHouses.doorFacing(x, z);
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (int lx : SAMPLE_X) {
            for (int lz : SAMPLE_Z) {
                BlockPos column = RestHouseBuilder.column(x, z, facing, lx, lz);
                if (ParkBoundary.isOutside(column.getX(), column.getZ())) {
                    return -1;
                }
                int surface = context.height(column, Heightmap.Types.WORLD_SURFACE_WG);
                int ground = context.height(column, Heightmap.Types.OCEAN_FLOOR_WG);
                if (surface != ground || ground <= context.seaLevel) {
                    return -1; // liquid over the ground, or not above sea level
                }
                low = Math.min(low, ground);
                high = Math.max(high, ground);
                // Quits at the first spread over the cap instead of sampling the rest.
                if (high - low > maxRelief) {
                    return -1; // too uneven for this pass
                }
            }
        }
        return high - low;
    }

    static boolean tooClose(int x, int z, List<int[]> taken) {
        for (int[] other : taken) {
            long dx = x - other[0];
            long dz = z - other[1];
            // Squared in long to keep clear of int overflow. Exactly 64 blocks apart is allowed.
            if (dx * dx + dz * dz < (long) MIN_HOUSE_SPACING * MIN_HOUSE_SPACING) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the safari ruin sets has a structure within {@link #STRUCTURE_CLEARANCE_CHUNKS} chunks. */
    private static boolean nearStructure(Context context, int x, int z) {
        // An arithmetic shift floors negatives: x = -1 lands in chunk -1.
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        for (Holder<StructureSet> set : context.structureSets) {
            if (context.structureState.hasStructureChunkInRange(set, chunkX, chunkZ, STRUCTURE_CLEARANCE_CHUNKS)) {
                return true;
            }
        }
        return false;
    }

    private static final class Context {
        final ServerLevel level;
        final ChunkGenerator generator;
        final RandomState randomState;
        final ChunkGeneratorStructureState structureState;
        final int seaLevel;
        final List<Holder<StructureSet>> structureSets = new ArrayList<>();

        Context(ServerLevel level) {
            this.level = level;
            this.generator = level.getChunkSource().getGenerator();
            this.randomState = level.getChunkSource().randomState();
            this.structureState = level.getChunkSource().getGeneratorState();
            this.seaLevel = generator.getSeaLevel();
            Registry<StructureSet> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
            for (ResourceKey<StructureSet> key : SAFARI_STRUCTURE_SETS) {
                // Sets the level's biome source refuses never generate here, so they are left out.
                registry.getHolder(key)
                        .filter(set -> !SafariStructureFilter.refuses(
                                set.value(), generator.getBiomeSource()))
                        .ifPresent(structureSets::add);
            }
        }

        int height(BlockPos column, Heightmap.Types type) {
            // Heights come from the generator, so the search sees generated terrain whether or not
            // chunks are loaded or edited.
            return generator.getBaseHeight(column.getX(), column.getZ(), type, level, randomState);
        }
    }
}
