package dev.telvitor.common.cobblemonsafari.structure;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.biome.SafariBiomeTags;
import dev.telvitor.common.cobblemonsafari.gate.GateClearing;
import dev.telvitor.common.cobblemonsafari.park.ParkGeometry;
import dev.telvitor.common.cobblemonsafari.util.FluidGuard;
import dev.telvitor.common.cobblemonsafari.util.LoadedChunks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Places the safari rest house from its structure template.
 *
 * <p>
 * A job works through stages spread over ticks: it surveys the terrain, fells trees the house
 * would cut, lays foundations and clears the build volume, grades a skirt around the footprint
 * into the surroundings, places the template and finally clears the trees around it. A cave house
 * instead digs its chamber, then places and lights it.
 */
final class RestHouseBuilder {

    /** The house template. */
    private static final ResourceLocation TEMPLATE_ID = CobblemonSafari.id("safari_pokecenter");

    /** Rotation pivot in template coordinates; the job's centre maps onto it. */
    private static final BlockPos PIVOT = new BlockPos(10, 0, 9);

    /** The way the unrotated template's door faces. */
    private static final Direction TEMPLATE_DOOR = Direction.WEST;

    /** The template's size, checked against the loaded template. */
    private static final int SIZE_X = 20;
    private static final int SIZE_Y = 11;
    private static final int SIZE_Z = 19;

    /** The clerk's column, in template coordinates. */
    static final int CLERK_X = 17;
    static final int CLERK_Z = 9;

    /** The guide's column, in template coordinates. */
    static final int GUIDE_X = 12;
    static final int GUIDE_Z = 15;

    /** The guide's facing as saved, before any rotation. */
    private static final Direction GUIDE_TEMPLATE_FACING = Direction.NORTH;

    /** The arrival column by the door, in template coordinates. */
    private static final int ARRIVAL_X = 0;
    /**
     * The door side of the template, x 0 (the west edge unrotated), in line with the clerk.
     */
    private static final int ARRIVAL_Z = CLERK_Z;

    /** Blocks cleared above the template's height. */
    private static final int CLEAR_ABOVE = 4;

    /** Extra columns cleared around the footprint. */
    private static final int CLEAR_MARGIN = 1;

    /** How far past the footprint water is counted. */
    private static final int WATER_CHECK_MARGIN = 2;

    /** How deep foundations are filled below the floor. */
    private static final int MAX_FOUNDATION_DEPTH = 24;

    /** Width of the ring around the footprint that is graded into the surroundings. */
    static final int SKIRT = 10;

    /** Innermost skirt columns, levelled flat to the floor. */
    private static final int FLAT_RING = 2;

    /** Skirt columns reshaped per tick. */
    private static final int SKIRT_COLUMNS_PER_TICK = 400;

    /** How far below the heightmap the ground is looked for. */
    private static final int MAX_GROUND_DESCENT = 48;

    /** How many blocks above a reshaped column loose plants are cleared. */
    private static final int LOOSE_PLANT_HEIGHT = 3;

    /** Sentinel height for columns where fluid comes before ground. */
    private static final int WATER = Integer.MIN_VALUE;

    /** Snow layer put back on snowy ground. */
    private static final BlockState SNOW_LAYER = Blocks.SNOW.defaultBlockState();

    /** Block update flags: update clients without neighbour shape updates. */
    private static final int PLACE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** How many leaf steps away from the build volume trunks are searched for. */
    private static final int LEAF_REACH = 6;

    /** Log groups larger than this are left standing. */
    private static final int MAX_FELLED_LOGS = 4096;

    /** Extra margin around the footprint for the drop sweep. */
    private static final int SWEEP_MARGIN = 8;

    /** Cobblemon's fossil machine blocks, whose multiblock links are reset on placement. */
    private static final Set<ResourceLocation> FOSSIL_BLOCKS = Set.of(
            ResourceLocation.fromNamespaceAndPath("cobblemon", "fossil_analyzer"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "restoration_tank"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "monitor"));

    /** NBT keys linking a fossil machine to its multiblock. */
    private static final String[] FOSSIL_LINK_KEYS = {"ControllerBlock", "MultiblockStore"};

    /**
     * Written false so the machine starts out unformed.
     */
    private static final String FOSSIL_FORMED_KEY = "Formed";

    /** Chamber columns dug per tick. */
    private static final int CHAMBER_COLUMNS_PER_TICK = 300;

    /** Light block spacing, height above the floor and level in cave chambers. */
    private static final int CHAMBER_LIGHT_SPACING = 7;
    private static final int CHAMBER_LIGHT_HEIGHT = 3;
    private static final int CHAMBER_LIGHT_LEVEL = 12;

    /** Noise beyond which the chamber floor gets a different block. */
    private static final double FLOOR_PATCH_THRESHOLD = 0.45;

    /** Chance in percent of moss carpet and short grass on a moss floor. */
    private static final int MOSS_CARPET_PERCENT = 12;
    private static final int SHORT_GRASS_PERCENT = 6;

    private RestHouseBuilder() {
    }

    /** The template footprint in world columns, as [minX, minZ, maxX, maxZ]. */
    private static int[] templateRect(int centerX, int centerZ, Rotation rotation) {
        // Opposite corners are mapped and then sorted, since a rotation can swap them. Unrotated
        // at centre (100, 200) the corners are (90, 191) and (109, 209).
        BlockPos a = world(centerX, centerZ, rotation, 0, 0);
        BlockPos b = world(centerX, centerZ, rotation, SIZE_X - 1, SIZE_Z - 1);
        return new int[] {
                Math.min(a.getX(), b.getX()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getZ(), b.getZ())
        };
    }

    /** Whether the house footprint plus its skirt ring is loaded. */
    static boolean areaLoaded(ServerLevel level, int centerX, int centerZ, Direction facing) {
        int[] rect = templateRect(centerX, centerZ, rotationFor(facing));
        return LoadedChunks.areaReady(level, rect[0] - SKIRT, rect[1] - SKIRT, rect[2] + SKIRT, rect[3] + SKIRT);
    }

    /** The house footprint at this spot. */
    static int[] houseRect(int centerX, int centerZ, Direction facing) {
        return templateRect(centerX, centerZ, rotationFor(facing));
    }

    /** The chamber dug for a cave house. */
    static CaveChamber chamberOf(ParkGeometry.CaveHouse house) {
        return new CaveChamber(house, houseRect(house.x(), house.z(), CaveChamber.facingOf(house)));
    }

    /** Whether the chamber plus a one-column ring is loaded. */
    static boolean areaLoaded(ServerLevel level, CaveChamber chamber) {
        return LoadedChunks.areaReady(level, chamber.minX - 1, chamber.minZ - 1, chamber.maxX + 1, chamber.maxZ + 1);
    }

    /** Loads the chunks under the house's footprint and skirt. */
    static void loadArea(ServerLevel level, int centerX, int centerZ, Direction facing) {
        int[] rect = templateRect(centerX, centerZ, rotationFor(facing));
        // getChunk loads or generates each chunk, so this blocks until the whole area is in
        // memory.
        for (int cx = SectionPos.blockToSectionCoord(rect[0] - SKIRT); cx <= SectionPos.blockToSectionCoord(rect[2] + SKIRT); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(rect[1] - SKIRT); cz <= SectionPos.blockToSectionCoord(rect[3] + SKIRT); cz++) {
                level.getChunk(cx, cz);
            }
        }
    }

    /** World column for a template-local one under this facing. XZ only. */
    static BlockPos column(int centerX, int centerZ, Direction facing, int lx, int lz) {
        return world(centerX, centerZ, rotationFor(facing), lx, lz);
    }

    /** The column the clerk stands on. */
    static BlockPos clerkColumn(int centerX, int centerZ, Direction facing) {
        return column(centerX, centerZ, facing, CLERK_X, CLERK_Z);
    }

    /** The column the guide stands on. */
    static BlockPos guideColumn(int centerX, int centerZ, Direction facing) {
        return column(centerX, centerZ, facing, GUIDE_X, GUIDE_Z);
    }

    /** The guide's template facing, turned by the house's rotation. */
    static Direction guideFacing(Direction facing) {
        return rotationFor(facing).rotate(GUIDE_TEMPLATE_FACING);
    }

    /** The arrival column by the door. */
    static BlockPos arrivalColumn(int centerX, int centerZ, Direction facing) {
        return column(centerX, centerZ, facing, ARRIVAL_X, ARRIVAL_Z);
    }

    private static Rotation rotationFor(Direction facing) {
        for (Rotation rotation : Rotation.values()) {
            // Picks the rotation that turns the template's west door to the wanted facing. A
            // vertical facing matches none and gets NONE.
            if (rotation.rotate(TEMPLATE_DOOR) == facing) {
                return rotation;
            }
        }
        return Rotation.NONE;
    }

    /** The world column for a template-local one under this rotation: the same maths placement uses. */
    private static BlockPos world(int centerX, int centerZ, Rotation rotation, int lx, int lz) {
        // Rotates around PIVOT, then shifts so the pivot lands on the centre: unrotated, local
        // (10, 9) maps to (centerX, centerZ).
        BlockPos relative = StructureTemplate.transform(new BlockPos(lx, 0, lz), Mirror.NONE, rotation, PIVOT);
        return new BlockPos(centerX - PIVOT.getX() + relative.getX(), 0, centerZ - PIVOT.getZ() + relative.getZ());
    }

    /** Like {@link #world}, but measured from the template's origin instead of its centre. */
    private static BlockPos local(BlockPos origin, Rotation rotation, int lx, int lz) {
        // Adding PIVOT back to the origin gives the centre again, since origin() subtracts it.
        return world(origin.getX() + PIVOT.getX(), origin.getZ() + PIVOT.getZ(), rotation, lx, lz);
    }

    /** Columns in and around the footprint whose surface block holds fluid. */
    static int wetColumns(ServerLevel level, int centerX, int centerZ, Direction facing) {
        Rotation rotation = rotationFor(facing);
        int wet = 0;
        for (int lx = -WATER_CHECK_MARGIN; lx < SIZE_X + WATER_CHECK_MARGIN; lx++) {
            for (int lz = -WATER_CHECK_MARGIN; lz < SIZE_Z + WATER_CHECK_MARGIN; lz++) {
                BlockPos column = world(centerX, centerZ, rotation, lx, lz);
                LevelChunk chunk = level.getChunk(SectionPos.blockToSectionCoord(column.getX()),
                        SectionPos.blockToSectionCoord(column.getZ()));
                // The chunk's getHeight already returns the topmost block, so unlike
                // level.getHeight no minus one is needed.
                int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX() & 15, column.getZ() & 15);
                if (!chunk.getFluidState(column.atY(top)).isEmpty()) {
                    wet++;
                }
            }
        }
        return wet;
    }

    /** Tree blocks, skipped when looking for the ground. */
    private static boolean isTreePart(BlockState state) {
        return state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(Blocks.MUSHROOM_STEM)
                || state.is(Blocks.RED_MUSHROOM_BLOCK) || state.is(Blocks.BROWN_MUSHROOM_BLOCK) || state.is(Blocks.BEE_NEST);
    }

    /**
     * Top of the ground under this column, or [WATER] where fluid comes first. Walks down past
     * tree parts and blocks without collision.
     */
    private static int groundTop(ServerLevel level, BlockPos.MutableBlockPos cursor, int x, int z) {
        // getHeight gives the first free Y, so minus one is the topmost block. Leaves are already
        // missing from this heightmap; the walk still skips logs and the other tree parts.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        int bottom = Math.max(level.getMinBuildHeight(), top - MAX_GROUND_DESCENT);
        // Bounded by MAX_GROUND_DESCENT and the world bottom. When no ground turns up in that
        // span, the heightmap top is returned.
        for (int y = top; y > bottom; y--) {
            BlockState state = level.getBlockState(cursor.set(x, y, z));
            if (isTreePart(state)) {
                continue;
            }
            if (!state.getFluidState().isEmpty()) {
                // Any fluid counts, waterlogged blocks included, so the column is treated as
                // water.
                return WATER;
            }
            if (!state.getCollisionShape(level, cursor).isEmpty()) {
                return y;
            }
        }
        return top;
    }

    /** Whether this block can serve as ground material: solid, dry, no block entity. */
    private static boolean isGroundMaterial(ServerLevel level, BlockPos pos, BlockState state) {
        return !state.isAir()
                && !state.hasBlockEntity()
                && state.getFluidState().isEmpty()
                && state.isCollisionShapeFullBlock(level, pos);
    }

    /** The state with snowy cleared, so snowy and bare turf count as one material. */
    private static BlockState withoutSnow(BlockState state) {
        return state.hasProperty(BlockStateProperties.SNOWY) ? state.setValue(BlockStateProperties.SNOWY, false) : state;
    }

    /** The most frequent state in the tally, or [fallback] when it is empty. */
    private static BlockState mostFrequent(Map<BlockState, Integer> tally, BlockState fallback) {
        if (tally.isEmpty()) {
            return fallback;
        }
        return Collections.max(tally.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    /**
     * The terrain around one house, surveyed once: heights over the whole work area, materials,
     * level and snow cover from the house footprint.
     */
    private static final class Survey {

        final int minX;
        final int minZ;
        final int sizeX;
        final int sizeZ;

        final int[] ground;   // top solid column, or WATER
        /**
         * Set only for WATER columns: the top block of the fluid.
         */
        final int[] waterTop;
        final BlockState[] top;
        final BlockState[] sub;
        final boolean[] snow;

        int wetColumns;
        int groundY;
        BlockState groundTop;
        BlockState groundSub;
        boolean snowy;

        /**
         * Covers the footprint plus SKIRT on every side. Fixed surveys leave the arrays unfilled
         * and use only the level and the materials.
         */
        Survey(int[] rect) {
            minX = rect[0] - SKIRT;
            minZ = rect[1] - SKIRT;
            sizeX = rect[2] - rect[0] + 1 + 2 * SKIRT;
            sizeZ = rect[3] - rect[1] + 1 + 2 * SKIRT;
            int count = sizeX * sizeZ;
            ground = new int[count];
            waterTop = new int[count];
            top = new BlockState[count];
            sub = new BlockState[count];
            snow = new boolean[count];
        }

        /** A survey whose level and materials the caller already fixed, for cave chambers. */
        static Survey fixed(int[] rect, int groundY, BlockState top, BlockState sub) {
            Survey survey = new Survey(rect);
            survey.groundY = groundY;
            survey.groundTop = top;
            survey.groundSub = sub;
            survey.snowy = false;
            return survey;
        }

        /**
         * Row-major with x fastest. For the unrotated footprint the area is 40 by 39 columns, 1560
         * entries.
         */
        int index(int x, int z) {
            return (x - minX) + (z - minZ) * sizeX;
        }

        boolean contains(int x, int z) {
            return x >= minX && x < minX + sizeX && z >= minZ && z < minZ + sizeZ;
        }

        /** Reads every column's ground over the footprint and skirt: the only heavy step. */
        static Survey read(ServerLevel level, int[] rect) {
            Survey survey = new Survey(rect);
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

            List<Integer> heights = new ArrayList<>();
            Map<BlockState, Integer> tops = new HashMap<>();
            Map<BlockState, Integer> subs = new HashMap<>();
            int snowyColumns = 0;
            int counted = 0;

            for (int x = survey.minX; x < survey.minX + survey.sizeX; x++) {
                for (int z = survey.minZ; z < survey.minZ + survey.sizeZ; z++) {
                    int i = survey.index(x, z);
                    int y = RestHouseBuilder.groundTop(level, cursor, x, z);
                    boolean underTemplate = x >= rect[0] && x <= rect[2] && z >= rect[1] && z <= rect[3];
                    // Uses the same WATER_CHECK_MARGIN ring as wetColumns.
                    boolean nearTemplate = x >= rect[0] - WATER_CHECK_MARGIN && x <= rect[2] + WATER_CHECK_MARGIN
                            && z >= rect[1] - WATER_CHECK_MARGIN && z <= rect[3] + WATER_CHECK_MARGIN;
                    survey.ground[i] = y;
                    if (y == WATER) {
                        // WORLD_SURFACE counts fluid, so this is the fluid's top block; waterFloor
                        // later keeps cuts beside it from going lower.
                        survey.waterTop[i] = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                        if (nearTemplate) {
                            survey.wetColumns++;
                        }
                        continue;
                    }
                    BlockState top = level.getBlockState(cursor.set(x, y, z));
                    BlockState sub = level.getBlockState(cursor.set(x, y - 1, z));
                    survey.top[i] = top;
                    // The sub block falls back to the top block when the block below is not ground
                    // material, so fills never copy a block entity or fluid.
                    survey.sub[i] = isGroundMaterial(level, cursor, sub) ? sub : top;
                    survey.snow[i] = level.getBlockState(cursor.set(x, y + 1, z)).is(Blocks.SNOW);

                    if (underTemplate) {
                        heights.add(y);
                        counted++;
                        if (survey.snow[i]) {
                            snowyColumns++;
                        }
                        if (isGroundMaterial(level, cursor.set(x, y, z), top)) {
                            tops.merge(withoutSnow(top), 1, Integer::sum);
                        }
                        if (isGroundMaterial(level, cursor.set(x, y - 1, z), sub)) {
                            subs.merge(withoutSnow(sub), 1, Integer::sum);
                        }
                    }
                }
            }

            // A footprint lying wholly over fluid yields no heights, so sea level is used.
            if (heights.isEmpty()) {
                heights.add(level.getSeaLevel());
            }
            Collections.sort(heights);
            // Upper median of the footprint heights: [64, 65, 65, 70] gives index 2, so 65.
            int median = heights.get(heights.size() / 2);
            int ceiling = level.getMaxBuildHeight() - SIZE_Y - CLEAR_ABOVE - 1;
            // Clamped so foundations fit above the bottom of the world and the template plus its
            // clearance fits below the top.
            survey.groundY = Math.max(level.getMinBuildHeight() + MAX_FOUNDATION_DEPTH, Math.min(ceiling, median));
            survey.groundTop = mostFrequent(tops, Blocks.GRASS_BLOCK.defaultBlockState());
            survey.groundSub = mostFrequent(subs, Blocks.DIRT.defaultBlockState());
            // Snowy only when strictly more than half the counted columns had a snow layer.
            survey.snowy = counted > 0 && snowyColumns * 2 > counted;
            return survey;
        }
    }

    /** Outcome of one job step. */
    enum Progress {
        /**
         * More steps are due.
         */
        RUNNING,
        /**
         * The chunks are not loaded; step again later.
         */
        WAITING,
        /**
         * The spot has water and water is not accepted.
         */
        WET,
        /**
         * The template was placed on this step.
         */
        PLACED,
        /**
         * The job has finished.
         */
        DONE
    }

    /**
     * One house being built, a stage per step: survey, fell, ground, skirt, place, then clearing
     * the trees around it. A cave house surveys, digs its chamber and places instead.
     */
    static final class Job {

        final int centerX;
        final int centerZ;
        final Direction facing;
        private final Rotation rotation;
        private final StructureTemplate template;
        private final boolean acceptWater;
        private final int[] rect;

        private enum Stage {
            SURVEY,
            FELL,
            GROUND,
            SKIRT,
            CHAMBER,
            PLACE,
            TREES
        }

        private Stage stage = Stage.SURVEY;
        private Survey survey;
        private int nextSkirtColumn;

        private @Nullable GateClearing clearing;
        /**
         * Stays Long.MIN_VALUE until the survey stage runs; sweepDrops does nothing before then.
         */
        private long startTime = Long.MIN_VALUE;

        /** Set for a cave house: its chamber is dug instead of the terrain being settled. */
        private final @Nullable CaveChamber chamber;
        private int nextChamberColumn;

        private Job(int centerX, int centerZ, Direction facing, StructureTemplate template, boolean acceptWater,
                @Nullable CaveChamber chamber) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.facing = facing;
            this.rotation = rotationFor(facing);
            this.template = template;
            this.acceptWater = acceptWater;
            this.rect = templateRect(centerX, centerZ, rotation);
            this.chamber = chamber;
        }

        /** Returns null if the template did not load. */
        static @Nullable Job start(ServerLevel level, int centerX, int centerZ, Direction facing,
                boolean acceptWater) {
            StructureTemplate template = template(level, centerX, centerZ);
            return template == null ? null : new Job(centerX, centerZ, facing, template, acceptWater, null);
        }

        /** Returns null like [start]; a cave house always accepts water. */
        static @Nullable Job startCave(ServerLevel level, CaveChamber chamber) {
            ParkGeometry.CaveHouse house = chamber.house;
            StructureTemplate template = template(level, house.x(), house.z());
            return template == null ? null : new Job(house.x(), house.z(), chamber.facing, template, true, chamber);
        }

        private static @Nullable StructureTemplate template(ServerLevel level, int centerX, int centerZ) {
            Optional<StructureTemplate> found = level.getStructureManager().get(TEMPLATE_ID);
            if (found.isEmpty()) {
                CobblemonSafari.LOGGER.error("Structure template {} is missing; no rest house built at {}, {}",
                        TEMPLATE_ID, centerX, centerZ);
                return null;
            }

            StructureTemplate template = found.get();
            // A size mismatch is only logged and placement goes on with these constants, so they
            // must match the template.
            if (template.getSize().getX() != SIZE_X || template.getSize().getY() != SIZE_Y
                    || template.getSize().getZ() != SIZE_Z) {
                CobblemonSafari.LOGGER.warn("Structure template {} is {} instead of {}x{}x{}; check RestHouseBuilder",
                        TEMPLATE_ID, template.getSize(), SIZE_X, SIZE_Y, SIZE_Z);
            }
            return template;
        }

        Progress step(ServerLevel level) {
            if (chamber != null) {
                return stepCave(level);
            }
            // Tree clearing runs before the load check; GateClearing reports WAITING itself.
            if (stage == Stage.TREES) {
                return stepTrees(level);
            }
            if (!areaLoaded(level, centerX, centerZ, facing)) {
                return Progress.WAITING;
            }
            switch (stage) {
                case SURVEY -> {
                    // Drops younger than the job are swept at the end; older ones stay.
                    startTime = level.getGameTime();
                    survey = Survey.read(level, rect);
                    // Returns before the stage advances, so the job stays at SURVEY.
                    if (survey.wetColumns > 0 && !acceptWater) {
                        CobblemonSafari.LOGGER.debug("Rest house spot {}, {} has water on {} columns; trying the next one",
                                centerX, centerZ, survey.wetColumns);
                        return Progress.WET;
                    }
                    if (survey.wetColumns > 0) {
                        // No drier spot is left, so the house is built here anyway.
                        CobblemonSafari.LOGGER.warn("Building the rest house at {}, {} despite water on {} columns: no drier spot",
                                centerX, centerZ, survey.wetColumns);
                    }
                    stage = Stage.FELL;
                    return Progress.RUNNING;
                }
                case FELL -> {
                    fellCutTrees(level);
                    stage = Stage.GROUND;
                    return Progress.RUNNING;
                }
                case GROUND -> {
                    // Both steps use the surveyed level, so SURVEY must have run first.
                    BlockPos origin = origin();
                    foundation(level, origin);
                    clear(level, origin);
                    stage = Stage.SKIRT;
                    return Progress.RUNNING;
                }
                case SKIRT -> {
                    // Stays in SKIRT, one batch per step, until every column has been visited.
                    if (reshapeSkirt(level))
                        stage = Stage.PLACE;
                    return Progress.RUNNING;
                }
                case PLACE -> {
                    // PLACED is reported once; the next step starts clearing trees.
                    place(level);
                    stage = Stage.TREES;
                    return Progress.PLACED;
                }
                default -> {
                    return Progress.RUNNING;
                }
            }
        }

        /** Whether [step] would find its chunks loaded. */
        boolean isAreaLoaded(ServerLevel level) {
            return chamber != null ? areaLoaded(level, chamber) : areaLoaded(level, centerX, centerZ, facing);
        }

        /** The level the terrain was settled to, or [Integer#MIN_VALUE] before the survey ran. */
        int groundY() {
            return survey == null ? Integer.MIN_VALUE : survey.groundY;
        }

        /** Cave stages: a fixed survey at the chamber's ground, the dig, then placing and lighting. */
        private Progress stepCave(ServerLevel level) {
            // Cave houses get no tree clearing or drop sweep: once placed and lit they are done.
            if (stage == Stage.TREES) {
                return Progress.DONE;
            }
            if (!areaLoaded(level, chamber)) {
                return Progress.WAITING;
            }
            switch (stage) {
                case SURVEY -> {
                    startTime = level.getGameTime();
                    // The biome just above the floor picks moss or stone.
                    BlockPos centre = new BlockPos(centerX, chamber.house.groundY() + 1, centerZ);
                    boolean lush = level.getBiome(centre).is(SafariBiomeTags.LUSH_CAVE);
                    survey = Survey.fixed(rect, chamber.house.groundY(),
                            (lush ? Blocks.MOSS_BLOCK : Blocks.STONE).defaultBlockState(), Blocks.STONE.defaultBlockState());
                    stage = Stage.CHAMBER;
                    return Progress.RUNNING;
                }
                case CHAMBER -> {
                    if (digChamber(level)) {
                        stage = Stage.PLACE;
                    }
                    return Progress.RUNNING;
                }
                case PLACE -> {
                    place(level);
                    lightChamber(level);
                    stage = Stage.TREES;
                    return Progress.PLACED;
                }
                default -> {
                    return Progress.RUNNING;
                }
            }
        }

        /** Hollows the chamber a batch of columns at a time; true when every column is dug. */
        private boolean digChamber(ServerLevel level) {
            int sizeX = chamber.maxX - chamber.minX + 1;
            int total = sizeX * (chamber.maxZ - chamber.minZ + 1);
            int done = 0;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            BlockState air = Blocks.AIR.defaultBlockState();
            // Columns outside the chamber's shape are skipped and do not count against the batch.
            while (nextChamberColumn < total && done < CHAMBER_COLUMNS_PER_TICK) {
                int i = nextChamberColumn++;
                int x = chamber.minX + i % sizeX;
                int z = chamber.minZ + i / sizeX;
                if (!chamber.contains(x, z)) {
                    continue;
                }
                done++;
                int floor = chamber.floorAt(x, z);
                level.setBlock(cursor.set(x, floor, z), floorBlock(x, z), PLACE_FLAGS);
                // Fill below the floor down to sturdy, dry ground.
                int underside = chamber.undersideAt(x, z);
                // Stops at the first block with a sturdy top and no fluid; fluid and loose blocks
                // above it become sub ground.
                for (int y = floor - 1; y >= underside; y--) {
                    cursor.set(x, y, z);
                    BlockState existing = level.getBlockState(cursor);
                    if (existing.getFluidState().isEmpty() && existing.isFaceSturdy(level, cursor, Direction.UP)) {
                        break;
                    }
                    level.setBlock(cursor, survey.groundSub, PLACE_FLAGS);
                }
                int ceiling = chamber.ceilingAt(x, z);
                for (int y = floor + 1; y <= ceiling; y++) {
                    cursor.set(x, y, z);
                    // Hollow out, but wall off any fluid outside the chamber.
                    level.setBlock(cursor, touchesOutsideFluid(level, cursor) ? survey.groundSub : air,
                            PLACE_FLAGS);
                }
                // Scatter runs after hollowing so its air check sees the dug space; the plaza
                // stays bare.
                if (!chamber.onPlaza(x, z)) {
                    scatter(level, cursor, x, floor + 1, z);
                }
            }
            return nextChamberColumn >= total;
        }

        /** Whether this position borders fluid outside the chamber's air. */
        private boolean touchesOutsideFluid(ServerLevel level, BlockPos pos) {
            return FluidGuard.touchesFluid(level, pos, side -> chamber.holdsAir(side.getX(), side.getY(), side.getZ()));
        }

        /** Sub ground under the house, top ground on the plaza, noise patches of other stone elsewhere. */
        private BlockState floorBlock(int x, int z) {
            if (chamber.underHouse(x, z)) {
                return survey.groundSub;
            }
            if (chamber.onPlaza(x, z)) {
                return survey.groundTop;
            }
            double patch = chamber.patchAt(x, z);
            boolean lush = survey.groundTop.is(Blocks.MOSS_BLOCK);
            // Noise above 0.45 or below -0.45 makes a patch; between them the floor keeps the
            // surveyed top block.
            if (patch > FLOOR_PATCH_THRESHOLD) {
                return (lush ? Blocks.CLAY : Blocks.TUFF).defaultBlockState();
            }
            if (patch < -FLOOR_PATCH_THRESHOLD) {
                return (lush ? Blocks.STONE : Blocks.ANDESITE).defaultBlockState();
            }
            return survey.groundTop;
        }

        /** Scatters moss carpet and short grass over a moss floor. */
        private void scatter(ServerLevel level, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
            if (!level.getBlockState(cursor.set(x, y - 1, z)).is(Blocks.MOSS_BLOCK) || !level.getBlockState(cursor.set(x, y, z)).isAir()) {
                return;
            }
            // Seeded by position, so a column always rolls the same value. floorMod keeps the roll
            // within 0 to 99: 0 to 11 gives moss carpet, 12 to 17 short grass, the rest nothing.
            int roll = (int) Math.floorMod(Mth.getSeed(x, y, z), 100L);
            if (roll < MOSS_CARPET_PERCENT) {
                level.setBlock(cursor, Blocks.MOSS_CARPET.defaultBlockState(), PLACE_FLAGS);
            } else if (roll < MOSS_CARPET_PERCENT + SHORT_GRASS_PERCENT) {
                level.setBlock(cursor, Blocks.SHORT_GRASS.defaultBlockState(), PLACE_FLAGS);
            }
        }

        /** Puts light blocks on a grid over the chamber floor, away from the house. */
        private void lightChamber(ServerLevel level) {
            BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, CHAMBER_LIGHT_LEVEL);
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            // The grid starts half a spacing in: with minX 100 the lights stand at x 103, 110, 117
            // and so on.
            for (int x = chamber.minX + CHAMBER_LIGHT_SPACING / 2; x <= chamber.maxX; x += CHAMBER_LIGHT_SPACING) {
                for (int z = chamber.minZ + CHAMBER_LIGHT_SPACING / 2; z <= chamber.maxZ; z += CHAMBER_LIGHT_SPACING) {
                    if (chamber.contains(x, z) && !chamber.underHouse(x, z)) {
                        cursor.set(x, chamber.floorAt(x, z) + CHAMBER_LIGHT_HEIGHT, z);
                        // Only air is replaced, so a light never overwrites a placed or filled
                        // block.
                        if (level.getBlockState(cursor).isAir()) {
                            level.setBlock(cursor, light, PLACE_FLAGS);
                        }
                    }
                }
            }
        }

        /** Steps the job until it places the house or stops running; true if placed. */
        boolean runUntilPlaced(ServerLevel level) {
            Progress progress;
            // Also stops on WAITING, WET or DONE and returns false; the job keeps its stage and
            // can be stepped again.
            do {
                progress = step(level);
                if (progress == Progress.PLACED) {
                    return true;
                }
            } while (progress == Progress.RUNNING);
            return false;
        }

        /** World position of the template's local origin once placed at the settled level. */
        private BlockPos origin() {
            // Template layer 0 sits at groundY, so the template's floor is the settled ground
            // level.
            return new BlockPos(centerX - PIVOT.getX(), survey.groundY, centerZ - PIVOT.getZ());
        }

        /** Fills under the footprint until each column meets sturdy, dry ground. */
        private void foundation(ServerLevel level, BlockPos origin) {
            for (int lx = 0; lx < SIZE_X; lx++) {
                for (int lz = 0; lz < SIZE_Z; lz++) {
                    BlockPos column = local(origin, rotation, lx, lz);
                    // Fills at most MAX_FOUNDATION_DEPTH blocks, stopping at the first block with
                    // a sturdy top and no fluid.
                    for (int depth = 1; depth <= MAX_FOUNDATION_DEPTH; depth++) {
                        BlockPos pos = column.atY(origin.getY() - depth);
                        BlockState existing = level.getBlockState(pos);
                        if (existing.getFluidState().isEmpty() && existing.isFaceSturdy(level, pos, Direction.UP)) {
                            break;
                        }
                        level.setBlock(pos, survey.groundSub, PLACE_FLAGS);
                    }
                }
            }
        }

        /** Clears the build volume, walling off bordering fluid with ground. */
        private void clear(ServerLevel level, BlockPos origin) {
            BlockState air = Blocks.AIR.defaultBlockState();
            int minY = origin.getY() + 1;
            // With groundY 64 this clears 65 to 78: the template's 10 layers above its floor plus
            // CLEAR_ABOVE.
            int maxY = origin.getY() + SIZE_Y + CLEAR_ABOVE - 1;
            // Describes the same box the loops below clear, in world coordinates and with the
            // margin.
            FluidGuard.Inside inside = pos -> pos.getY() >= minY && pos.getY() <= maxY
                    && pos.getX() >= rect[0] - CLEAR_MARGIN && pos.getX() <= rect[2] + CLEAR_MARGIN
                    && pos.getZ() >= rect[1] - CLEAR_MARGIN && pos.getZ() <= rect[3] + CLEAR_MARGIN;

            for (int lx = -CLEAR_MARGIN; lx < SIZE_X + CLEAR_MARGIN; lx++) {
                for (int lz = -CLEAR_MARGIN; lz < SIZE_Z + CLEAR_MARGIN; lz++) {
                    BlockPos column = local(origin, rotation, lx, lz);
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = column.atY(y);
                        // A block beside fluid outside the box becomes sub ground instead of air.
                        level.setBlock(pos, FluidGuard.touchesFluid(level, pos, inside) ? survey.groundSub : air, PLACE_FLAGS);
                    }
                }
            }
        }

        /** One batch of the skirt; true when done. */
        private boolean reshapeSkirt(ServerLevel level) {
            int total = survey.sizeX * survey.sizeZ;
            int done = 0;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            // Resumes at nextSkirtColumn on each step; columns are numbered row by row, as in
            // Survey.index.
            while (nextSkirtColumn < total && done < SKIRT_COLUMNS_PER_TICK) {
                int i = nextSkirtColumn++;
                int x = survey.minX + i % survey.sizeX;
                int z = survey.minZ + i / survey.sizeX;

                // Distance from the footprint rectangle: the gap on each axis is zero within the
                // footprint's span. A column 3 east and 4 north of a corner is 5 away.
                int dx = Math.max(Math.max(rect[0] - x, x - rect[2]), 0);
                int dz = Math.max(Math.max(rect[1] - z, z - rect[3]), 0);
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Skipped: the footprint itself (distance 0), the corners of the square work area
                // beyond SKIRT, and columns whose ground is fluid. Only reshaped columns count
                // against the batch.
                if (distance != 0 && !(distance > SKIRT) && survey.ground[i] != WATER) {
                    done++;
                    reshapeColumn(level, cursor, i, x, z, distance);
                }
            }
            return nextSkirtColumn >= total;
        }

        private void reshapeColumn(ServerLevel level, BlockPos.MutableBlockPos cursor, int i, int x, int z, double distance) {
            int natural = survey.ground[i];
            // Weight is 0 inside FLAT_RING, so those columns go to the floor level. Beyond it the
            // weight rises along smoothstep to 1 at SKIRT, where the natural height is kept. With
            // the floor at 64, natural ground at 72 and distance 6: (6 - 2) / 8 = 0.5, so weight
            // 0.5 and target 68.
            double weight = distance <= FLAT_RING ? 0 : Mth.smoothstep((distance - FLAT_RING) / (SKIRT - FLAT_RING));
            int target = (int) Math.round(survey.groundY + (natural - survey.groundY) * weight);
            if (target < natural) {
                // A cut stops at neighbouring water and above any fluid it would open up.
                target = Math.max(target, waterFloor(x, z));
                // Walks down from the natural top. The first block that borders fluid becomes the
                // new surface, so the cut goes no lower than that block.
                for (int y = natural; y > target; y--) {
                    if (FluidGuard.touchesFluid(level, cursor.set(x, y, z))) {
                        target = y;
                        break;
                    }
                }
            }
            if (target == natural) {
                return;
            }
            BlockState top = survey.top[i];
            if (target < natural) {
                for (int y = target + 1; y <= natural; y++) {
                    level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), PLACE_FLAGS);
                }
            } else {
                // The fill stops one below the target; the target block itself gets the surveyed
                // top block just after.
                for (int y = natural + 1; y < target; y++) {
                    level.setBlock(cursor.set(x, y, z), survey.sub[i], PLACE_FLAGS);
                }
            }
            level.setBlock(cursor.set(x, target, z), top, PLACE_FLAGS);
            // Plants are cleared from above the higher of the old and new surface, so a cut column
            // also loses what stood on its old top.
            clearLoosePlants(level, cursor, x, z, (target < natural ? natural : target) + 1);
            // Snow goes back only where the survey saw a snow layer on this column.
            if (survey.snow[i]) {
                level.setBlock(cursor.set(x, target + 1, z), SNOW_LAYER, PLACE_FLAGS);
            }
        }

        /** Top of the water beside this column, or [Integer#MIN_VALUE] when it touches none. */
        private int waterFloor(int x, int z) {
            int floor = Integer.MIN_VALUE;
            for (int[] side : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int nx = x + side[0];
                int nz = z + side[1];
                if (survey.contains(nx, nz) && survey.ground[survey.index(nx, nz)] == WATER) {
                    floor = Math.max(floor, survey.waterTop[survey.index(nx, nz)]);
                }
            }
            return floor;
        }

        /** Clears plants without collision above a column, stopping at air, trees, fluid or solid blocks. */
        private static void clearLoosePlants(ServerLevel level, BlockPos.MutableBlockPos cursor, int x, int z, int fromY) {
            for (int y = fromY; y < fromY + LOOSE_PLANT_HEIGHT; y++) {
                BlockState state = level.getBlockState(cursor.set(x, y, z));
                if (state.isAir() || isTreePart(state) || !state.getFluidState().isEmpty() || !state.getCollisionShape(level, cursor).isEmpty()) {
                    return;
                }
                if (FluidGuard.touchesFluid(level, cursor)) {
                    return;
                }
                level.setBlock(cursor, Blocks.AIR.defaultBlockState(), PLACE_FLAGS);
            }
        }

        private void place(ServerLevel level) {
            BlockPos origin = origin();
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .setRotation(rotation)
                    .setRotationPivot(PIVOT)
                    .setIgnoreEntities(true)
                    .setKnownShape(true)
                    .addProcessor(new TemplateFixer(survey.groundY, survey.groundTop, survey.groundSub));
            // Template entities are not spawned, and the processor swaps floor turf for the
            // surveyed materials.
            template.placeInWorld(level, origin, origin, settings, level.getRandom(), PLACE_FLAGS);
            if (!survey.snowy) {
                return;
            }
            // On snowy ground, exposed ground blocks of the footprint get a snow layer.
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int x = rect[0]; x <= rect[2]; x++) {
                for (int z = rect[1]; z <= rect[3]; z++) {
                    BlockState ground = level.getBlockState(cursor.set(x, survey.groundY, z));
                    // Only the surveyed top block with air above gets snow. The second check
                    // leaves the cursor at groundY + 1, where the snow layer goes.
                    if (!ground.is(survey.groundTop.getBlock()) || !level.getBlockState(cursor.set(x, survey.groundY + 1, z)).isAir()) {
                        continue;
                    }
                    level.setBlock(cursor, SNOW_LAYER, PLACE_FLAGS);
                    // The ground block is switched to its snowy form as well.
                    if (ground.hasProperty(BlockStateProperties.SNOWY)) {
                        level.setBlock(cursor.set(x, survey.groundY, z),
                                ground.setValue(BlockStateProperties.SNOWY, true), PLACE_FLAGS);
                    }
                }
            }
        }

        private Progress stepTrees(ServerLevel level) {
            if (clearing == null) {
                BoundingBox house = new BoundingBox(rect[0], survey.groundY, rect[1],
                        rect[2], survey.groundY + SIZE_Y + CLEAR_ABOVE, rect[3]);
                // Half the longer side plus one, plus SKIRT: 19 / 2 + 1 + 10 = 20 for the
                // unrotated footprint.
                int reach = Math.max(rect[2] - rect[0], rect[3] - rect[1]) / 2 + 1 + SKIRT;
                clearing = new GateClearing(level, new BlockPos(centerX, survey.groundY + 1, centerZ),
                        reach, house, "Safari rest house");
            }
            GateClearing.Status status = clearing.step(level);
            if (status == GateClearing.Status.WAITING) {
                // A waiting clearing is dropped and built again from scratch on a later step.
                clearing = null;
                return Progress.WAITING;
            }
            if (status != GateClearing.Status.DONE) {
                return Progress.RUNNING;
            }
            // The sweep runs only after the clearing finishes, so drops from every earlier stage
            // are caught.
            sweepDrops(level);
            return Progress.DONE;
        }

        /**
         * Fells the trees the build volume would cut: logs inside it, and logs reached from its
         * natural leaves within [LEAF_REACH] steps, each taken with its whole connected tree.
         */
        private void fellCutTrees(ServerLevel level) {
            // The search box is the cleared volume: one column past the footprint, from groundY +
            // 1 to the top of the clearance.
            int minX = rect[0] - CLEAR_MARGIN;
            int maxX = rect[2] + CLEAR_MARGIN;
            int minZ = rect[1] - CLEAR_MARGIN;
            int maxZ = rect[3] + CLEAR_MARGIN;
            int minY = survey.groundY + 1;
            int maxY = survey.groundY + SIZE_Y + CLEAR_ABOVE - 1;
            // Tree groups may spread over the whole skirt area at full height; a tree reaching
            // past it is left standing.
            BoundingBox area = new BoundingBox(rect[0] - SKIRT, level.getMinBuildHeight(),
                    rect[1] - SKIRT, rect[2] + SKIRT, level.getMaxBuildHeight() - 1, rect[3] + SKIRT);
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

            ArrayDeque<Long> leafQueue = new ArrayDeque<>();
            Map<Long, Integer> leafSteps = new HashMap<>();
            Set<Long> trunks = new HashSet<>();
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int y = minY; y <= maxY; y++) {
                        BlockState state = level.getBlockState(cursor.set(x, y, z));
                        if (state.is(BlockTags.LOGS)) {
                            trunks.add(cursor.asLong());
                        } else if (isNaturalLeaf(state)) {
                            leafSteps.put(cursor.asLong(), 0);
                            leafQueue.add(cursor.asLong());
                        }
                    }
                }
            }
            // Breadth-first from the natural leaves in the volume. Leaves up to LEAF_REACH - 1
            // steps out are followed, and any log beside a followed leaf counts as a trunk.
            // Persistent leaves never link.
            while (!leafQueue.isEmpty()) {
                long current = leafQueue.poll();
                int steps = leafSteps.get(current);
                for (Direction side : Direction.values()) {
                    long next = BlockPos.offset(current, side);
                    cursor.set(next);
                    if (!area.isInside(cursor) || leafSteps.containsKey(next)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cursor);
                    if (state.is(BlockTags.LOGS)) {
                        trunks.add(next);
                    } else if (steps + 1 < LEAF_REACH && isNaturalLeaf(state)) {
                        leafSteps.put(next, steps + 1);
                        leafQueue.add(next);
                    }
                }
            }
            Set<Long> seen = new HashSet<>();
            int felled = 0;
            int trees = 0;
            // seen is shared, so a tree reached from several trunks is handled once.
            for (long start : trunks) {
                if (seen.contains(start)) {
                    continue;
                }
                List<Long> group = treeLogs(level, start, area, seen);
                if (group == null) {
                    continue;
                }
                trees++;
                for (long log : group) {
                    // Cocoa pods and bee nests beside each log go with it.
                    FluidGuard.remove(level, cursor.set(log), PLACE_FLAGS);
                    removeAttached(level, cursor);
                }
                felled += group.size();
            }
            if (trees > 0) {
                CobblemonSafari.LOGGER.debug("Safari rest house at {}, {}: felled {} trees ({} logs) it would have cut",
                        centerX, centerZ, trees, felled);
            }
        }

        /**
         * One tree's connected logs as a group, or null when the group reaches past the search
         * bounds or grows beyond [MAX_FELLED_LOGS]: such a tree is left standing.
         */
        private static @Nullable List<Long> treeLogs(ServerLevel level, long start, BoundingBox area, Set<Long> seen) {
            List<Long> group = new ArrayList<>();
            ArrayDeque<Long> queue = new ArrayDeque<>();
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            boolean keep = false;
            queue.add(start);
            seen.add(start);
            while (!queue.isEmpty()) {
                long current = queue.poll();
                group.add(current);
                // All 26 neighbours count, so diagonal branches join the same tree.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            long next = BlockPos.offset(current, dx, dy, dz);
                            if (seen.contains(next)) {
                                continue;
                            }
                            cursor.set(next);
                            // A neighbour outside the area marks the tree to be kept, but the
                            // flood still finishes, so all its logs end up in seen and none starts
                            // a new group.
                            if (!area.isInside(cursor)) {
                                keep = true;
                            } else if (level.getBlockState(cursor).is(BlockTags.LOGS)) {
                                seen.add(next);
                                queue.add(next);
                            }
                        }
                    }
                }
                if (group.size() > MAX_FELLED_LOGS) {
                    keep = true;
                }
            }
            return keep ? null : group;
        }

        /** Removes cocoa pods and bee nests next to a felled log. */
        private static void removeAttached(ServerLevel level, BlockPos log) {
            for (Direction side : Direction.values()) {
                BlockPos next = log.relative(side);
                BlockState state = level.getBlockState(next);
                if (state.is(Blocks.COCOA) || state.is(Blocks.BEE_NEST)) {
                    FluidGuard.remove(level, next, PLACE_FLAGS);
                }
            }
        }

        /** Leaves that are not persistent, i.e. grown rather than placed. */
        private static boolean isNaturalLeaf(BlockState state) {
            // Leaves without the persistent property count as natural.
            return state.is(BlockTags.LEAVES)
                    && (!state.hasProperty(BlockStateProperties.PERSISTENT) || !state.getValue(BlockStateProperties.PERSISTENT));
        }

        /** Removes item drops around the house that appeared since the job started. */
        private void sweepDrops(ServerLevel level) {
            if (startTime == Long.MIN_VALUE) {
                return; // survey never ran
            }
            long elapsed = level.getGameTime() - startTime;
            // 8 + 2 + 8 = 18 columns past the footprint.
            int margin = SWEEP_MARGIN + FLAT_RING + 8;
            // Spans from the foundation depth below the floor to MAX_GROUND_DESCENT above it; the
            // max corners get + 1 to cover the last block.
            AABB box = new AABB(rect[0] - margin, survey.groundY - MAX_FOUNDATION_DEPTH, rect[1] - margin,
                    rect[2] + margin + 1, survey.groundY + MAX_GROUND_DESCENT, rect[3] + margin + 1);
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, box,
                    entity -> entity.getAge() <= elapsed);
            for (ItemEntity item : drops) {
                item.discard();
            }
            if (!drops.isEmpty()) {
                CobblemonSafari.LOGGER.debug("Safari rest house at {}, {}: removed {} dropped items",
                        centerX, centerZ, drops.size());
            }
        }
    }

    /**
     * Adapts the template while it is placed: grass and dirt at floor level become the surveyed
     * materials, fossil machines lose their multiblock links, and horizontal direction properties
     * a block's own rotation ignores are turned.
     */
    private static final class TemplateFixer extends StructureProcessor {

        private final int groundY;
        private final BlockState groundTop;
        private final BlockState groundSub;

        TemplateFixer(int groundY, BlockState groundTop, BlockState groundSub) {
            this.groundY = groundY;
            this.groundTop = groundTop;
            this.groundSub = groundSub;
        }

        @Override
        public @Nullable StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
                StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo placed, StructurePlaceSettings settings) {
            BlockState state = turnIfIgnored(placed.state(), settings.getRotation());
            // placed.pos() is the world position, so only the floor layer at the settled level is
            // swapped.
            if (placed.pos().getY() == groundY) {
                if (state.is(Blocks.GRASS_BLOCK)) {
                    state = groundTop;
                } else if (state.is(Blocks.DIRT)) {
                    state = groundSub;
                }
            }
            CompoundTag nbt = placed.nbt();
            if (nbt != null && FOSSIL_BLOCKS.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                // Edits a copy rather than the tag it was handed.
                nbt = nbt.copy();
                for (String key : FOSSIL_LINK_KEYS) {
                    nbt.remove(key);
                }
                nbt.putBoolean(FOSSIL_FORMED_KEY, false);
            }
            // Both variables are reassigned only on a change, so identity tells whether anything
            // changed.
            if (state == placed.state() && nbt == placed.nbt()) {
                return placed;
            }
            return new StructureTemplate.StructureBlockInfo(placed.pos(), state, nbt);
        }

        /** Turns horizontal direction properties of a state whose own rotate ignored the rotation. */
        private static BlockState turnIfIgnored(BlockState state, Rotation rotation) {
            // Only blocks whose own rotate changed nothing are turned here; with NONE nothing
            // turns.
            if (rotation == Rotation.NONE || state.rotate(rotation) != state) {
                return state;
            }
            BlockState turned = state;
            for (Property<?> property : state.getProperties()) {
                if (property.getValueClass() != Direction.class) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Property<Direction> directionProperty = (Property<Direction>) property;
                Direction value = state.getValue(directionProperty);
                Direction rotated = rotation.rotate(value);
                // Vertical values stay, and a turned value the property does not allow is skipped.
                if (value.getAxis().isHorizontal() && directionProperty.getPossibleValues().contains(rotated)) {
                    turned = turned.setValue(directionProperty, rotated);
                }
            }
            return turned;
        }

        @Override
        protected StructureProcessorType<?> getType() {
            // This processor is only built in code in this class, so the no-op type is returned.
            return StructureProcessorType.NOP;
        }
    }
}
