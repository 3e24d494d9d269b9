// Stand-in for Minecraft's PlacementModifier: one step of picking where a placed feature goes.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

public interface PlacementModifier {
    /** Where the feature goes from this position: none, the same or other positions. */
    Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    /**
     * The types the stand-in reads: {@code minecraft:heightmap} (up to the column's height of its "heightmap") and
     * {@code minecraft:biome} (kept where the biome lists the placed feature).
     */
    static PlacementModifier read(JsonObject json) {
        String type = json.get("type").getAsString();
        return switch (type) {
            case "minecraft:heightmap" -> {
                Heightmap.Types heightmap = Heightmap.Types.valueOf(json.get("heightmap").getAsString());
                yield (context, random, pos) -> {
                    int y = context.level().getHeight(heightmap, pos.getX(), pos.getZ());
                    return y > context.level().getMinBuildHeight() ? Stream.of(new BlockPos(pos.getX(), y, pos.getZ())) : Stream.empty();
                };
            }
            case "minecraft:biome" -> (context, random, pos) -> context.topFeature()
                    .filter(feature -> context.level().getBiome(pos).value().getGenerationSettings().hasFeature(feature)).isPresent()
                    ? Stream.of(pos) : Stream.empty();
            default -> throw new IllegalArgumentException("The stand-in does not read placement modifiers of type " + type);
        };
    }
}
