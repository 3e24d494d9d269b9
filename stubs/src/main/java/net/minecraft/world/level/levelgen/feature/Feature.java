// Stand-in for Minecraft's Feature: a kind of world decoration (trees, wells, lakes...).
package net.minecraft.world.level.levelgen.feature;

public abstract class Feature<FC> {
}
