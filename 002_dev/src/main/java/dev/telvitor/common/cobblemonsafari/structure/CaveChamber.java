package dev.telvitor.common.cobblemonsafari.structure;

import dev.telvitor.common.cobblemonsafari.park.ParkGeometry;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * The cave chamber of one cave house, and the answer to every terrain
 * question about it: how far it runs, where the floor, ceiling and the rock
 * underside sit, and whether a block is air inside it.
 *
 * The room runs past the house to the left, right and back, and out along the
 * passage toward the mouth. It is pure arithmetic over the house geometry and
 * noise seeded from the house id, with no world access.
 */
public final class CaveChamber {

    // --- extent ---

    /** How far the outer wall may wobble inward from the box it fits. */
    private static final int EDGE_WOBBLE = 3;
    /** Block scale of the wall wobble. */
    private static final double EDGE_SCALE = 9.0;
    /** The plaza clearance kept around the house. */
    private static final int PLAZA_MARGIN = 3;
    /** Distance off the plaza over which the floor roughness fades in, so the floor is flat where it meets the plaza. */
    private static final int ROUGHNESS_FADE = 6;

    // --- the floor ---

    /** Block amplitude of the floor noise — how far the rock jogs up or down. */
    private static final double FLOOR_ROUGHNESS = 1.5;
    private static final double FLOOR_SCALE = 16.0;

    // --- the ceiling ---

    /** Block amplitude of the ceiling noise — how far the roof sags or bulges ({@link #undersideAt} has its own, below). */
    private static final double CEILING_ROUGHNESS = 3.0;
    private static final double CEILING_SCALE = 8.0;

    // --- the floor patches ---

    /** Block scale of the cave-floor patch variation. */
    private static final double PATCH_SCALE = 6.0;

    /** How far the chamber runs past the house on the left and right. */
    private static final int SIDE_MARGIN = 9;
    /** How far it runs back past the house. */
    private static final int BACK_MARGIN = 9;
    /** Distance off the plaza over which the floor blends from plaza height into the ramp. */
    static final int RAMP_BLEND = 10;

    // --- the ceiling heights ---

    /** Headroom over the floor right at the outer wall. */
    private static final int WALL_HEADROOM = 8;
    /** How much further the ceiling rises away from the wall. */
    private static final int DOME_RISE = 6;
    /** The least ceiling height above the house's ground level under the house. */
    private static final int HOUSE_HEADROOM = 14;

    // --- the underside: the rock cup under the floor ---

    /** The cup's thickness at the outer wall. */
    private static final int SHELL_DEPTH = 3;
    /** The extra depth the cup reaches away from the wall. */
    private static final int BULGE_DEPTH = 12;
    /** Distance from the wall over which the cup reaches its full depth. */
    private static final double BULGE_REACH = 14.0;
    /** Block amplitude of the cup noise, so the underside is a rock surface rather than a curve. */
    private static final double UNDERSIDE_ROUGHNESS = 2.5;
    private static final double UNDERSIDE_SCALE = 7.0;
    /** Right against the wall the roughness fades out over this distance. */
    private static final double UNDERSIDE_ROUGHNESS_FADE = 4.0;

    // --- noise salts: each feature draws its own field off the house's seed ---

    private static final long EDGE_SALT = 0x51A7E1L;
    private static final long FLOOR_SALT = 0x5F1008L;
    private static final long CEILING_SALT = 0xC311L;
    private static final long PATCH_SALT = 0x9A7C4L;
    private static final long UNDERSIDE_SALT = 0xBD5E1L;

    public final ParkGeometry.CaveHouse house;
    public final Direction facing;
    /** +1 when the house lies at or beyond the passage along z, -1 otherwise. */
    private final int side;
    /**
     * Read as {minX, minZ, maxX, maxZ}: indices 0 and 2 bound x, 1 and 3 bound z.
     */
    private final int[] houseRect;

    public final int minX;
    public final int minZ;
    public final int maxX;
    public final int maxZ;

    private final SimplexNoise edgeNoise;
    private final SimplexNoise floorNoise;
    private final SimplexNoise ceilingNoise;
    private final SimplexNoise patchNoise;
    private final SimplexNoise undersideNoise;

    CaveChamber(ParkGeometry.CaveHouse house, int[] houseRect) {
        this.house = house;
        // The mouth faces the passage: the chamber runs out to the sides and
        // back of the house, and forward past the passage's reach.
        this.side = house.z() >= house.passageZ() ? 1 : -1;
        this.facing = side > 0 ? Direction.NORTH : Direction.SOUTH;
        this.houseRect = houseRect;
        this.minX = houseRect[0] - SIDE_MARGIN;
        this.maxX = houseRect[2] + SIDE_MARGIN;
        // Reaches passageReach + 6 blocks past the passage on the side away from the house. With
        // the house north of it (side -1), passageZ 100 and reach 10, this lands at z 116.
        int back = house.passageZ() - side * (house.passageReach() + 6);
        int deep = side > 0 ? houseRect[3] + BACK_MARGIN : houseRect[1] - BACK_MARGIN;
        this.minZ = Math.min(back, deep);
        this.maxZ = Math.max(back, deep);
        // Same house id, same hashCode, same noise fields, so the room comes out identical every
        // time it is computed.
        long seed = house.id().hashCode();
        this.edgeNoise = new SimplexNoise(new LegacyRandomSource(seed ^ EDGE_SALT));
        this.floorNoise = new SimplexNoise(new LegacyRandomSource(seed ^ FLOOR_SALT));
        this.ceilingNoise = new SimplexNoise(new LegacyRandomSource(seed ^ CEILING_SALT));
        this.patchNoise = new SimplexNoise(new LegacyRandomSource(seed ^ PATCH_SALT));
        this.undersideNoise = new SimplexNoise(new LegacyRandomSource(seed ^ UNDERSIDE_SALT));
    }

    static Direction facingOf(ParkGeometry.CaveHouse house) {
        return house.z() >= house.passageZ() ? Direction.NORTH : Direction.SOUTH;
    }

    /** The cave's rock boundary: the bounding box, wobbled inward. */
    public boolean contains(int x, int z) {
        if (x < minX || x > maxX || z < minZ || z > maxZ) {
            return false;
        }
        return fromWall(x, z) >= 0;
    }

    /** How deep {@code (x, z)} is inside the wobbled wall: non-negative means cave, the value is the clearance. */
    private double fromWall(int x, int z) {
        // Distance to the nearest box edge: 0 on the edge, negative outside.
        int fromBox = Math.min(Math.min(x - minX, maxX - x), Math.min(z - minZ, maxZ - z));
        // Simplex values stay roughly within -1..1, so the inset runs from about 0 to 2 *
        // EDGE_WOBBLE = 6 blocks. A column 4 blocks inside the box is cave only where the inset is
        // 4 or less.
        double inset = EDGE_WOBBLE * (1.0 + edgeNoise.getValue(x / EDGE_SCALE, z / EDGE_SCALE));
        return fromBox - inset;
    }

    /**
     * The bottom of the rock cup under the floor at {@code (x, z)}: a thin shell
     * at the wall, deepening in a bowl toward the middle, roughened by noise
     * away from the wall.
     */
    public int undersideAt(int x, int z) {
        double fromWall = Math.max(fromWall(x, z), 0.0);
        double t = Math.min(fromWall / BULGE_REACH, 1.0);
        // Eases out from the wall: t = 0.5 (7 blocks in) gives 0.75, so the depth there is 3 + 12
        // * 0.75 = 12 before the noise.
        double bowl = 1.0 - (1.0 - t) * (1.0 - t);
        double rough = Math.min(fromWall / UNDERSIDE_ROUGHNESS_FADE, 1.0)
                * UNDERSIDE_ROUGHNESS * undersideNoise.getValue(x / UNDERSIDE_SCALE, z / UNDERSIDE_SCALE);
        // Keeps at least SHELL_DEPTH of rock even where negative noise would thin the cup.
        double depth = Math.max(SHELL_DEPTH + BULGE_DEPTH * bowl + rough, SHELL_DEPTH);
        // Measured down from the local floor, so the cup follows the ramp and the roughness.
        return floorAt(x, z) - (int) Math.round(depth);
    }

    /** Whether an air column belongs in the room: inside the wall, between floor and ceiling. */
    public boolean holdsAir(int x, int y, int z) {
        // The floor block itself is rock: air starts one above it and includes the ceiling block.
        return contains(x, z) && y > floorAt(x, z) && y <= ceilingAt(x, z);
    }

    public int centreX() {
        return (minX + maxX) / 2;
    }

    public int centreZ() {
        return (minZ + maxZ) / 2;
    }

    /**
     * The cave floor at {@code (x, z)}: the house's ground height on the plaza,
     * and off it a ramp along x at the passage's rise, blended in from the plaza
     * and roughened further away from it.
     */
    public int floorAt(int x, int z) {
        if (onPlaza(x, z)) {
            return house.groundY();
        }
        // Rises passageRise blocks per block of x from the house. A rise of 0.25 puts the ramp 2
        // blocks up at 8 blocks east.
        double ramp = house.groundY() + house.passageRise() * (x - house.x());
        // Near the plaza the floor stays at plaza height, blending smoothly into the ramp further out.
        int fromPlaza = fromPlaza(x, z);
        // level is 1 at the plaza edge and 0 from RAMP_BLEND out. At fromPlaza 5: 1 - 0.5 = 0.5,
        // and smoothstep gives 0.5, so the floor sits halfway between ramp and ground.
        double level = net.minecraft.util.Mth.smoothstep(
                net.minecraft.util.Mth.clamp(1.0 - fromPlaza / (double) RAMP_BLEND, 0.0, 1.0));
        double floor = net.minecraft.util.Mth.lerp(level, ramp, house.groundY());
        double rough = net.minecraft.util.Mth.clamp(fromPlaza / (double) ROUGHNESS_FADE, 0.0, 1.0);
        // Noise jogs the floor up or down, fading to flat right at the plaza.
        floor += rough * FLOOR_ROUGHNESS * floorNoise.getValue(x / FLOOR_SCALE, z / FLOOR_SCALE);
        return (int) Math.round(floor);
    }

    /**
     * The cave ceiling at {@code (x, z)}: a headroom over the floor that grows
     * away from the wall, roughened by noise, and never below the house headroom
     * under the house.
     */
    public int ceilingAt(int x, int z) {
        // Plain box distance, not the wobbled wall, so the dome reaches its full DOME_RISE 6
        // blocks in from the box edge.
        int fromWall = Math.min(Math.min(x - minX, maxX - x), Math.min(z - minZ, maxZ - z));
        double ceiling = floorAt(x, z) + WALL_HEADROOM
                + Math.min(Math.max(fromWall, 0), DOME_RISE)
                + CEILING_ROUGHNESS * ceilingNoise.getValue(x / CEILING_SCALE, z / CEILING_SCALE);
        if (underHouse(x, z)) {
            // Under the house the ceiling is held to an absolute height whatever the floor does.
            ceiling = Math.max(ceiling, house.groundY() + HOUSE_HEADROOM);
        }
        return (int) Math.round(ceiling);
    }

    /** Whether a point lies within the house rect grown by one block. */
    public boolean underHouse(int x, int z) {
        return x >= houseRect[0] - 1 && x <= houseRect[2] + 1 && z >= houseRect[1] - 1 && z <= houseRect[3] + 1;
    }

    /** True on the plaza clearance around the house. */
    public boolean onPlaza(int x, int z) {
        return fromPlaza(x, z) <= 0;
    }

    /** A slowly-varying noise value, for scattering floor-tile patches. */
    public double patchAt(int x, int z) {
        return patchNoise.getValue(x / PATCH_SCALE, z / PATCH_SCALE);
    }

    /** The top of the room — the highest the ceiling can reach. */
    public int topY() {
        // A bound for every ceilingAt: floor up to rampSpan over ground plus up to 1.5 of floor
        // noise, and 3 of ceiling noise, ceil(4.5) = 5. With rampSpan 5 that is ground + max(14, 8
        // + 6 + 5 + 5) = ground + 24.
        return house.groundY() + Math.max(HOUSE_HEADROOM,
                WALL_HEADROOM + DOME_RISE + rampSpan() + (int) Math.ceil(CEILING_ROUGHNESS + FLOOR_ROUGHNESS));
    }

    /** The lowest the floor can reach. */
    public int bottomY() {
        // Mirror bound for floorAt: the ramp dropping rampSpan plus ceil(1.5) = 2 of noise.
        return house.groundY() - rampSpan() - (int) Math.ceil(FLOOR_ROUGHNESS);
    }

    /** How many blocks {@code (x, z)} lies outside the plaza rect (Chebyshev distance), 0 on it. */
    private int fromPlaza(int x, int z) {
        // Chebyshev distance: 5 blocks east and 2 north of the plaza rect gives 5.
        int dx = Math.max(Math.max(houseRect[0] - PLAZA_MARGIN - x, x - houseRect[2] - PLAZA_MARGIN), 0);
        int dz = Math.max(Math.max(houseRect[1] - PLAZA_MARGIN - z, z - houseRect[3] - PLAZA_MARGIN), 0);
        return Math.max(dx, dz);
    }

    /** The greatest height change of the ramp from the house to either side wall. */
    private int rampSpan() {
        // Uses the farther side wall. A rise of -0.3 with the far wall 21 blocks away gives
        // ceil(6.3) = 7.
        return (int) Math.ceil(Math.abs(house.passageRise()) * Math.max(house.x() - minX, maxX - house.x()));
    }
}
