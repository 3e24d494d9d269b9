// Stand-in for Minecraft's RandomSequences: the world's named random sequences, from its seed.
package net.minecraft.world;

public class RandomSequences {
    private final long worldSeed;

    public RandomSequences(long worldSeed) { this.worldSeed = worldSeed; }

    public long worldSeed() { return worldSeed; }
}
