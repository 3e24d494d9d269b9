// Stand-in for Minecraft's SimplexNoise.
package net.minecraft.world.level.levelgen.synth;

public class SimplexNoise {
}
