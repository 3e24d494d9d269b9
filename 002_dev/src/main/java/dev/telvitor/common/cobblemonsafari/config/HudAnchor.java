package dev.telvitor.common.cobblemonsafari.config;

/**
 * Where the timer HUD sits on screen, as fractions of the screen's width and height; the config's
 * offsets are added to that point.
 */
public enum HudAnchor {
    TOP_LEFT(0F, 0F),
    TOP_CENTER(0.5F, 0F),
    TOP_RIGHT(1F, 0F),
    BOTTOM_LEFT(0F, 1F),
    BOTTOM_CENTER(0.5F, 1F),
    BOTTOM_RIGHT(1F, 1F);

    /**
     * Floats, so Math.round(width * xFraction) stays an int.
     */
    public final float xFraction;
    public final float yFraction;

    HudAnchor(float xFraction, float yFraction) {
        this.xFraction = xFraction;
        this.yFraction = yFraction;
    }
}
