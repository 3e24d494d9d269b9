/*
 * Plain data tree of one player's client settings, read from client.json through JsonConfigFile
 * and repaired by SafariClientConfigManager.load(). Every field initializer doubles as the default
 * that load() falls back to when a section is null. Nesting mirrors the JSON layout: hud, then
 * board with footers and colors. Board.colors is the source that BoardPalette.from turns into the
 * palette after load.
 */
package dev.telvitor.common.cobblemonsafari.config;

/**
 * CLIENT-SIDE settings (each player's own config/cobblemon_safari/client.json).
 */
public class SafariClientConfig {

    // Own version, independent of SafariConfig.
    public int configVersion = SafariClientConfigManager.CURRENT_CONFIG_VERSION;
    /**
     * load() replaces a null hud with a fresh Hud and marks the file for rewriting.
     */
    public Hud hud = new Hud();
    public Board board = new Board();

    public static class Hud {
        public boolean enabled = true;
        /**
         * Defaults come from manager constants, so the null-anchor repair in load(), which reads
         * new Hud().anchor, restores this same BOTTOM_LEFT value.
         */
        public HudAnchor anchor = SafariClientConfigManager.DEFAULT_HUD_ANCHOR;
        public int offsetX = SafariClientConfigManager.DEFAULT_HUD_OFFSET_X;
        public int offsetY = SafariClientConfigManager.DEFAULT_HUD_OFFSET_Y;
        // Clamped in SafariClientConfigManager.load() so the pair stays ordered
        // (critical must be <= low).
        public int lowTimeSeconds = 60;
        /**
         * Example: a file with critical 90 and low 60 loads as low 90, because load() raises low
         * up to critical; a critical of -5 first becomes 0.
         */
        public int criticalTimeSeconds = 10;
    }

    public static class Board {
        public boolean useSprites = false;
        public boolean backgroundImage = true;
        /** Panel opacity, from 0.0 to 1.0. */
        public double panelOpacity = 0.72;
        public Footers footers = new Footers();
        public BoardColors colors = new BoardColors();
    }

    /** Per-section footer placement of the board. */
    public static class Footers {
        /**
         * A null entry is replaced on its own by its default, so the other footers keep their
         * values.
         */
        public WallScreenFooter specials = WallScreenFooter.SESSION;
        public WallScreenFooter stats = WallScreenFooter.ROTATION;
        public WallScreenFooter missions = WallScreenFooter.SESSION;
        public WallScreenFooter dex = WallScreenFooter.ROTATION;
    }

    public static class BoardColors {
        /**
         * load() passes all of these strings to BoardPalette.repair before BoardPalette.from
         * builds the palette from them.
         */
        public String bezel = "#1A1C22";
        public String background = "#0A1220";
        public String header = "#13213B";
        public String title = "#FFB000";
        public String cell = "#111D33";
        public String text = "#FFFFFF";
        public String muted = "#8C9BB5";
        public String star = "#FFD700";
        public String liveOn = "#FF3B3B";
        public String liveOff = "#5A1A1A";
        public String barBackground = "#1E2B45";
        public String barRotation = "#35C8E8";
        public String barSessionOk = "#4CD964";
        public String barSessionLow = "#FFC04D";
        public String barSessionCritical = "#FF5555";
        public String rarityCommon = "#FFFFFF";
        public String rarityUncommon = "#55FF55";
        public String rarityRare = "#55FFFF";
        public String rarityUltraRare = "#FF55FF";
        // ARGB so scanlines/shimmer/flash keep their translucency; everything else is opaque #RRGGBB.
        public String scanline = "#12FFFFFF";
        public String shimmer = "#50FFFFFF";
        public String flash = "#90FFFFFF";
    }
}
