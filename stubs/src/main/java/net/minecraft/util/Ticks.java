// Stand-in for Minecraft's Ticks: seconds to ticks.
package net.minecraft.util;

public final class Ticks {
    public static final int TICKS_PER_SECOND = 20;

    private Ticks() {}

    public static long fromSeconds(long seconds) { return seconds * TICKS_PER_SECOND; }
}
