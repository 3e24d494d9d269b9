package dev.telvitor.common.cobblemonsafari.worldgen;

/**
 * One island's topography: how high the ground rolls and how ragged the rolling is. The bounds over all {@link #values()} give the
 * relief function its finite range.
 */
public enum IslandRelief {

    /** Nearly flat ground. */
    FLAT(0.35D, 0.0D),

    /** Soft hills. */
    GENTLE(0.65D, 0.5D),

    /** Hilly terrain at the base scale. */
    ROLLING(1.0D, 1.0D),

    /** Tall, jagged mountains. */
    MOUNTAINOUS(1.6D, 1.8D);

    /** Height factor, where {@link #ROLLING} is ×1. */
    final double height;

    /** Jaggedness factor, where {@link #ROLLING} is ×1. */
    final double jaggedness;

    /**
     * @param height     how high this mood rolls, where {@link #ROLLING} is ×1
     * @param jaggedness how ragged this mood is, where {@link #ROLLING} is ×1
     */
    IslandRelief(final double height, final double jaggedness) {
        // The bounds are taken over values(), so a new constant widens the relief function's range
        // without other changes.
        this.height = height;
        this.jaggedness = jaggedness;
    }

    /**
     * How high this mood rolls, where {@link #ROLLING} is ×1.
     */
    public double heightFactor() {
        return this.height;
    }

    /**
     * The smallest a parameter's answer can ever be, over every relief.
     */
    static double min(final ReliefFunction.Parameter parameter) {
        // Starts at the largest double so the first relief sets it. For HEIGHT the range is 0.35
        // to 1.6; for JAGGEDNESS it is 0 to 1.8.
        double min = Double.MAX_VALUE;
        for (IslandRelief relief : values()) {
            min = Math.min(min, relief.value(parameter));
        }
        return min;
    }

    /**
     * The largest a parameter's answer can ever be, over every relief.
     */
    static double max(final ReliefFunction.Parameter parameter) {
        double max = -Double.MAX_VALUE;
        for (IslandRelief relief : values()) {
            max = Math.max(max, relief.value(parameter));
        }
        return max;
    }

    /**
     * This relief's answer for a parameter.
     */
    double value(final ReliefFunction.Parameter parameter) {
        // Every Parameter needs a case here; a new parameter fails to compile until one is added.
        return switch (parameter) {
            case HEIGHT -> this.height;
            case JAGGEDNESS -> this.jaggedness;
        };
    }
}
