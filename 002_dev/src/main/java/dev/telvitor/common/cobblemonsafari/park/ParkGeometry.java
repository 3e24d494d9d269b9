package dev.telvitor.common.cobblemonsafari.park;

import java.util.List;

/**
 * Fixed block coordinates of the park layout. The border spans -868..868 on both axes around the
 * centre.
 */
public final class ParkGeometry {
    public static final int CENTER_X = 0;
    public static final int CENTER_Z = 0;

    // Half the side length of the square park border.
    public static final int BORDER_HALF_SIZE = 868;

    // Arrival point of players entering the park.
    public static final int ARRIVAL_X = 0;
    /**
     * The arrival point lies 14 blocks from the axis rest house at z -436, so that house is within
     * the 16-block spread.
     */
    public static final int ARRIVAL_Z = -422;

    // Radius around the arrival point that arriving players are spread over.
    public static final int ARRIVAL_SPREAD = 16;

    public record Column(int x, int z) {
    }

    // Surface rest houses: four on the axes, four on the diagonals.
    public static final List<Column> REST_HOUSES = List.of(
            new Column(0, -436),
            new Column(422, 0),
            new Column(0, 422),
            new Column(-422, 0),
            new Column(298, -298),
            new Column(298, 298),
            new Column(-298, 298),
            new Column(-298, -298));

    // Underground rest house: position, ground height and its access passage
    // (z of the passage, rise per block and reach).
    public record CaveHouse(String id, int x, int groundY, int z, int passageZ, double passageRise,
            int passageReach) {
    }

    /**
     * A negative passageRise makes the passage descend. With rise -0.25 and reach 18, the height
     * changes by 18 * 0.25 = 4.5 blocks.
     */
    public static final List<CaveHouse> CAVE_REST_HOUSES = List.of(
            new CaveHouse("giant_cavern", 0, 28, 34, 0, -0.25, 18),
            new CaveHouse("lush_cavern", 0, 32, 341, 307, 0.25, 18));

    private ParkGeometry() {
    }
}
