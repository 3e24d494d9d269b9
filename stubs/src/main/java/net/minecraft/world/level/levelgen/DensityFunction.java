// Stand-in for Minecraft's DensityFunction: a value over block positions that noise settings are built from.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

public interface DensityFunction {
    double compute(FunctionContext context);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    /** A block position to evaluate at. */
    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    /** One block position. */
    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {}

    /** A function that reads nothing but the position. */
    interface SimpleFunction extends DensityFunction {}
}
