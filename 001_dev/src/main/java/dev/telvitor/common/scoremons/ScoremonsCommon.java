/*
 * Sets up the mod's shared side. The caller passes the config directory to init, which loads the
 * configuration first and then subscribes every stat handler and the capture broadcaster to game
 * events. The constants here hold the mod id, the namespace for the custom stats and the shared
 * logger.
 */
package dev.telvitor.common.scoremons;

import dev.telvitor.common.scoremons.broadcast.CaptureBroadcaster;
import dev.telvitor.common.scoremons.config.ConfigManager;
import dev.telvitor.common.scoremons.stats.handler.BattleStatHandler;
import dev.telvitor.common.scoremons.stats.handler.CaptureStatHandler;
import dev.telvitor.common.scoremons.stats.handler.CareStatHandler;
import dev.telvitor.common.scoremons.stats.handler.GatheringStatHandler;
import dev.telvitor.common.scoremons.stats.handler.PokedexStatHandler;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared entry point of Scoremons: loads the config and registers the stat handlers and capture broadcasts.
 */
public final class ScoremonsCommon {

    public static final String MOD_ID = "cobblemon_scoremons";
    /** Namespace used for the mod's custom vanilla statistics. */
    public static final String STAT_NAMESPACE = "scoremons";
    public static final Logger LOGGER = LoggerFactory.getLogger("Scoremons");

    /**
     * Only static members, so instances are never created.
     */
    private ScoremonsCommon() {}

    /** Platform-agnostic initialization. */
    public static void init(Path configDir) {
        LOGGER.info("Initializing...");
        // Config is loaded before anything subscribes, so checks that read ConfigManager when
        // events fire later see the loaded values.
        ConfigManager.init(configDir);

        // Each register call only subscribes listeners; the stats are awarded later, when the
        // events fire.
        BattleStatHandler.register();
        CaptureStatHandler.register();
        PokedexStatHandler.register();
        CareStatHandler.register();
        GatheringStatHandler.register();
        CaptureBroadcaster.register();
    }
}
