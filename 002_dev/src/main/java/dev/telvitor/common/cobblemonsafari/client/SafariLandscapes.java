/*
 * Picks one of three background textures for each screen panel from the world's time of day. Each
 * Scene constant is built by scene(), which derives its three texture paths from one prefix, and
 * forTime asks light() which variant applies, with a null level giving morning.
 */
package dev.telvitor.common.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The screen panels' scenery: a wide landscape that switches light with the world. */
public final class SafariLandscapes {
    private enum Light { MORNING, DUSK, NIGHT }

    /** The three light variants of one panel, with their own size and horizon. */
    public record Scene(ResourceLocation morning, ResourceLocation dusk, ResourceLocation night,
                        int width, int height, float horizon) {
        public ResourceLocation forTime(@Nullable Level level) {
            return switch (light(level)) {
                case MORNING -> morning;
                case DUSK -> dusk;
                case NIGHT -> night;
            };
        }
    }

    public static final Scene SHOP = scene("shop_background_", 300, 232, 0.58F);
    public static final Scene BOARD = scene("board_background_", 384, 192, 0.52F);
    public static final Scene RECORD = scene("record_background_", 384, 192, 0.52F);
    public static final Scene MISSIONS = scene("missions_background_", 384, 192, 0.52F);

    private static final long TICKS_PER_DAY = 24000L;
    private static final long DUSK_START = 10000L;
    private static final long NIGHT_START = 13500L;
    private static final long NIGHT_END = 22500L;

    private SafariLandscapes() {}

    private static Light light(@Nullable Level level) {
        if (level == null) {
            return Light.MORNING;
        }
        // Dimensions with a fixed time use it instead of the day clock; floorMod keeps the result
        // in 0 to 23999 even for negative or multi-day totals, so day time 37000 becomes 13000,
        // which is dusk.
        long time = Math.floorMod(
                level.dimensionType().fixedTime().orElse(level.getDayTime()), TICKS_PER_DAY);
        // Night covers 13500 to 22499 and dusk 10000 to 13499; everything else, including 22500
        // through midnight to 9999, is morning.
        if (time >= NIGHT_START && time < NIGHT_END) {
            return Light.NIGHT;
        }
        return time >= DUSK_START && time < NIGHT_START ? Light.DUSK : Light.MORNING;
    }

    private static Scene scene(String prefix, int width, int height, float horizon) {
        return new Scene(
                texture(prefix, "morning"),
                texture(prefix, "dusk"),
                texture(prefix, "night"),
                width,
                height,
                horizon);
    }

    private static ResourceLocation texture(String prefix, String light) {
        // For example, prefix "shop_background_" with "dusk" gives
        // textures/gui/shop_background_dusk.png, resolved through CobblemonSafari.id.
        return CobblemonSafari.id("textures/gui/" + prefix + light + ".png");
    }
}
