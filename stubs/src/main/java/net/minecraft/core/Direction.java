// Stand-in for Minecraft's Direction: the six block faces, their axes and rotations.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

/**
 * Gives each of the six faces its axis, sign and unit step, with rotations and yaw conversions for
 * the four horizontal ones.
 */
public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, AxisDirection.NEGATIVE, 0, -1, 0),
    UP("up", Axis.Y, AxisDirection.POSITIVE, 0, 1, 0),
    NORTH("north", Axis.Z, AxisDirection.NEGATIVE, 0, 0, -1),
    SOUTH("south", Axis.Z, AxisDirection.POSITIVE, 0, 0, 1),
    WEST("west", Axis.X, AxisDirection.NEGATIVE, -1, 0, 0),
    EAST("east", Axis.X, AxisDirection.POSITIVE, 1, 0, 0);

    private final String name;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(String name, Axis axis, AxisDirection axisDirection, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public Axis getAxis() { return axis; }

    public String getName() { return name; }

    @Override public String getSerializedName() { return name; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Clockwise seen from above, for horizontal directions. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    /** The yaw a horizontal direction faces: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0;
            case WEST -> 90;
            case NORTH -> 180;
            case EAST -> 270;
            // Up and down give 0 here; Minecraft derives the yaw from their horizontal index of
            // -1, masked to 3, so it gives 270.
            default -> 0;
        };
    }

    /** The horizontal direction nearest a yaw (south 0, west 90, north 180, east 270). */
    public static Direction fromYRot(double yRot) {
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == direction) return d;
        throw new IllegalArgumentException("No such direction: " + axis + " " + direction);
    }

    /** The three axes. */
    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }

        @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    /** Toward the positive or negative end of an axis. */
    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) { this.step = step; }

        public int getStep() { return step; }
    }
}
