// Stand-in for Minecraft's PlacementContext: what placement modifiers read (the level, the generator, the placed feature).
package net.minecraft.world.level.levelgen.placement;

import java.util.Optional;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record PlacementContext(WorldGenLevel level, ChunkGenerator generator, Optional<PlacedFeature> topFeature) {}
