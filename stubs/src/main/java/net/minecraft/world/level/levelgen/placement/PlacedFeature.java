// Stand-in for Minecraft's PlacedFeature: a configured feature and the placement modifiers that pick where it goes.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    /**
     * Places the feature at every position the modifiers lead the origin to, in turn (a biome modifier keeps the
     * positions whose biome lists this feature); whether it was placed anywhere.
     */
    public boolean placeWithBiomeCheck(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        PlacementContext context = new PlacementContext(level, generator, Optional.of(this));
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
        boolean placed = false;
        for (BlockPos pos : positions.toList()) placed |= feature.value().place(level, generator, random, pos);
        return placed;
    }
}
