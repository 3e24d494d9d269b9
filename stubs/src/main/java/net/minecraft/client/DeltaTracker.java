// Stand-in for Minecraft's DeltaTracker: how far the current frame is into the next tick.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
