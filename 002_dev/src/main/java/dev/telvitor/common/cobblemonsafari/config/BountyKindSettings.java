package dev.telvitor.common.cobblemonsafari.config;

/** One bounty kind: its weight in the draw, the range of its count, and its reward. */
public class BountyKindSettings {
    /** How likely this kind is to be drawn; weights are relative across the kinds. */
    public int weight = 1;
    /** Smallest and largest count drawn for a bounty of this kind. */
    public int minCount = 1;
    public int maxCount = 1;
    /** Flat points for completing a bounty of this kind. */
    public int rewardPoints = 0;
    /** Extra points per required catch. */
    public int pointsPerCatch = 0;

    /**
     * The arguments come in field order: weight, minCount, maxCount, rewardPoints, pointsPerCatch.
     */
    static BountyKindSettings of(int weight, int minCount, int maxCount, int rewardPoints, int pointsPerCatch) {
        BountyKindSettings kind = new BountyKindSettings();
        kind.weight = weight;
        kind.minCount = minCount;
        kind.maxCount = maxCount;
        kind.rewardPoints = rewardPoints;
        kind.pointsPerCatch = pointsPerCatch;
        return kind;
    }

    /** Total points for a bounty of this kind that needs {@code count} catches. */
    public int rewardFor(int count) {
        // For example, the default type kind asking for 4 catches gives 0 + 30 * 4 = 120.
        return rewardPoints + pointsPerCatch * count;
    }
}
