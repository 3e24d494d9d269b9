package dev.telvitor.common.cobblemonsafari.spawn;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * The conditions under which a spawn is possible: biomes, water, time
 * ranges, light and sky conditions.
 *
 * A window that can't see the sky, or whose sky light ceiling is low, is
 * treated as underground: its sky conditions and light ceiling are dropped,
 * and without time ranges it defaults to night.
 */
public record SpawnWindow(Set<ResourceKey<Biome>> biomes, boolean water,
                          List<int[]> timeRanges, @Nullable Integer minLight,
                          @Nullable Integer maxLight,
                          @Nullable Integer minSkyLight,
                          @Nullable Integer maxSkyLight,
                          @Nullable Boolean canSeeSky) {

    private static final long TICKS_PER_DAY = 24000L;
    /**
     * The default hours for underground windows without their own time ranges; both bounds are
     * inclusive in allows.
     */
    private static final int[] NIGHT = {12542, 23459};
    //a sky light ceiling below this counts as underground
    private static final int UNDERGROUND_MAX_SKY_LIGHT = 8;

    public static SpawnWindow of(Set<ResourceKey<Biome>> biomes, boolean water,
                                 List<int[]> timeRanges,
                                 @Nullable Integer minLight, @Nullable Integer maxLight,
                                 @Nullable Integer minSkyLight,
                                 @Nullable Integer maxSkyLight,
                                 @Nullable Boolean canSeeSky) {
        // Example: a sky light ceiling of 7 is underground, 8 is not. A null canSeeSky never makes
        // a window underground by itself.
        boolean underground = Boolean.FALSE.equals(canSeeSky)
                || (maxSkyLight != null && maxSkyLight < UNDERGROUND_MAX_SKY_LIGHT);
        if (!underground) {
            return new SpawnWindow(biomes, water, timeRanges,
                    minLight, maxLight, minSkyLight, maxSkyLight, canSeeSky);
        }
        //an underground window without time ranges defaults to night
        var hours = timeRanges.isEmpty() ? List.of(NIGHT) : timeRanges;
        // Underground keeps minLight but drops maxLight, both sky bounds and canSeeSky.
        return new SpawnWindow(biomes, water, hours, minLight, null, null, null, null);
    }

    /** Whether this window belongs on a biome and water environment. */
    public boolean covers(Holder<Biome> biome, boolean deep) {
        // Water windows match only deep positions and land windows only non-deep ones.
        if (water != deep) return false;
        // One listed biome is enough; an empty set matches nothing.
        for (ResourceKey<Biome> accepted : biomes) {
            if (biome.is(accepted)) return true;
        }
        return false;
    }

    /** Whether these conditions hold at this position and the current time. */
    public boolean allows(ServerLevel level, BlockPos pos) {
        // No time ranges means any time of day passes.
        if (!timeRanges.isEmpty()) {
            // Day time wraps once per day: 36000 gives 12000.
            int timeOfDay = (int) (level.getDayTime() % TICKS_PER_DAY);
            boolean inRange = false;
            for (int[] range : timeRanges) {
                // Bounds are inclusive. A range whose start is above its end never matches.
                if (timeOfDay >= range[0] && timeOfDay <= range[1]) {
                    inRange = true;
                    break;
                }
            }
            if (!inRange) return false;
        }
        if (minLight != null || maxLight != null) {
            int light = level.getMaxLocalRawBrightness(pos);
            // Both light bounds are inclusive; a null bound is not checked.
            if ((minLight != null && light < minLight)
                    || (maxLight != null && light > maxLight)) {
                return false;
            }
        }
        if (minSkyLight != null || maxSkyLight != null) {
            // Sky light alone, with block light ignored.
            int sky = level.getBrightness(LightLayer.SKY, pos);
            if ((minSkyLight != null && sky < minSkyLight)
                    || (maxSkyLight != null && sky > maxSkyLight)) {
                return false;
            }
        }
        // A null canSeeSky accepts either case; otherwise it must equal canSeeSkyFromBelowWater at
        // the position.
        return canSeeSky == null
                || canSeeSky == level.canSeeSkyFromBelowWater(pos);
    }

    public @Nullable Integer minLight() {
        return minLight;
    }

    public @Nullable Integer maxLight() {
        return maxLight;
    }

    public @Nullable Integer minSkyLight() {
        return minSkyLight;
    }

    public @Nullable Integer maxSkyLight() {
        return maxSkyLight;
    }

    public @Nullable Boolean canSeeSky() {
        return canSeeSky;
    }
}
