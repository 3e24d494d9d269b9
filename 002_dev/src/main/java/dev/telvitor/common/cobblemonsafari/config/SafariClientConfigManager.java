/*
 * Owns client.json: reading, repair, write-back and publishing of the client config and its board
 * palette. FILE reads the file, and its migrateTree hook moves flat older keys into the nested hud
 * and board.footers sections before Gson binds the tree. load() then stamps the current version,
 * fills null sections and footers, clamps the time tiers and opacity, and lets BoardPalette.repair
 * check the colors. It writes back only if something changed, then publishes config and palette.
 * Until load() runs, get() and palette() return defaults built at class initialization.
 */
package dev.telvitor.common.cobblemonsafari.config;

import com.google.gson.JsonObject;

/** Owns the local client.json: loads, repairs and publishes the client config and board palette. */
public final class SafariClientConfigManager {
    private static final String FILE_NAME = "cobblemon_safari/client.json";
    /**
     * Any other stored value, older or newer, is overwritten in load() and causes the file to be
     * rewritten.
     */
    public static final int CURRENT_CONFIG_VERSION = 2;
    public static final HudAnchor DEFAULT_HUD_ANCHOR = HudAnchor.BOTTOM_LEFT;
    public static final int DEFAULT_HUD_OFFSET_X = 20;
    public static final int DEFAULT_HUD_OFFSET_Y = -16;
    /**
     * The same FILE instance handles every read and write, so the unreadable flag set by a failed
     * read also blocks the write-back in load().
     */
    private static final JsonConfigFile<SafariClientConfig> FILE = new JsonConfigFile<>(
            FILE_NAME,
            SafariClientConfig.class,
            SafariClientConfig::new,
            SafariClientConfigManager::migrateTree);

    /**
     * Defaults stand in until load() replaces them.
     */
    private static SafariClientConfig config = new SafariClientConfig();
    /**
     * Built from default colors so palette() never returns null before the first load.
     */
    private static BoardPalette palette = BoardPalette.from(new SafariClientConfig.BoardColors());

    private SafariClientConfigManager() {}

    public static void load() {
        SafariClientConfig loaded = FILE.read();
        boolean corrected = false;
        // Tracks whether anything was changed, so the file is only written when the repaired
        // object differs from what was read.
        if (loaded.configVersion != CURRENT_CONFIG_VERSION) {
            loaded.configVersion = CURRENT_CONFIG_VERSION;
            corrected = true;
        }

        // Fill in missing sections so the complete typed graph exists before publishing it.
        if (loaded.hud == null) {
            loaded.hud = new SafariClientConfig.Hud();
            corrected = true;
        }
        SafariClientConfig.Hud hud = loaded.hud;
        if (hud.anchor == null) {
            // A fresh Hud is the source of the default, so it always matches DEFAULT_HUD_ANCHOR.
            hud.anchor = new SafariClientConfig.Hud().anchor;
            corrected = true;
        }
        // Clamp the tiers into an ordered pair: critical is never negative and low is never
        // below critical.
        if (hud.criticalTimeSeconds < 0) {
            hud.criticalTimeSeconds = 0;
            corrected = true;
        }
        // Runs after the critical clamp, so with critical -5 and low -10 the result is critical 0,
        // low 0.
        if (hud.lowTimeSeconds < hud.criticalTimeSeconds) {
            hud.lowTimeSeconds = hud.criticalTimeSeconds;
            corrected = true;
        }

        if (loaded.board == null) {
            loaded.board = new SafariClientConfig.Board();
            corrected = true;
        }
        if (loaded.board.footers == null) {
            loaded.board.footers = new SafariClientConfig.Footers();
            corrected = true;
        }
        SafariClientConfig.Footers footers = loaded.board.footers;
        // A fresh instance provides the per-field defaults for the four null checks below.
        SafariClientConfig.Footers footerDefaults = new SafariClientConfig.Footers();
        if (footers.specials == null) { footers.specials = footerDefaults.specials; corrected = true; }
        if (footers.stats == null) { footers.stats = footerDefaults.stats; corrected = true; }
        if (footers.missions == null) { footers.missions = footerDefaults.missions; corrected = true; }
        if (footers.dex == null) { footers.dex = footerDefaults.dex; corrected = true; }
        if (loaded.board.colors == null) {
            loaded.board.colors = new SafariClientConfig.BoardColors();
            corrected = true;
        }
        // The |= operator is not short-circuiting, so repair always runs even when an earlier step
        // already set corrected.
        corrected |= BoardPalette.repair(loaded.board.colors, FILE_NAME);
        // NaN compares false both ways, so the range test is written to FAIL for it too and
        // a NaN opacity falls back to the default.
        if (!(loaded.board.panelOpacity >= 0.0D) || !(loaded.board.panelOpacity <= 1.0D)) {
            loaded.board.panelOpacity = new SafariClientConfig.Board().panelOpacity;
            corrected = true;
        }

        // If the file could not be parsed, write() returns without touching it, and the repaired
        // values live only in memory.
        if (corrected) FILE.write(loaded);
        // Assigned only after every repair step, so get() never hands out a partly repaired graph
        // from this load.
        config = loaded;
        palette = BoardPalette.from(loaded.board.colors);
    }

    /**
     * Called by JsonConfigFile on the raw JsonObject before Gson binds it. Each move pairs a flat
     * or older key path with its dotted place in the current layout.
     */
    private static void migrateTree(String fileName, JsonObject root) {
        ConfigTreeMigration tree = new ConfigTreeMigration(fileName, root);
        tree.move("hudEnabled", "hud.enabled");
        tree.move("hudAnchor", "hud.anchor");
        tree.move("hudOffsetX", "hud.offsetX");
        tree.move("hudOffsetY", "hud.offsetY");
        tree.move("lowTimeSeconds", "hud.lowTimeSeconds");
        tree.move("criticalTimeSeconds", "hud.criticalTimeSeconds");
        // Footer keys were renamed as well as nested: featured becomes specials and bounties
        // becomes missions.
        tree.move("board.featuredFooter", "board.footers.specials");
        tree.move("board.statsFooter", "board.footers.stats");
        tree.move("board.bountiesFooter", "board.footers.missions");
        tree.move("board.dexFooter", "board.footers.dex");
    }

    /** Palette built from the colors of the last load. */
    public static BoardPalette palette() {
        return palette;
    }

    public static SafariClientConfig get() {
        return config;
    }
}
