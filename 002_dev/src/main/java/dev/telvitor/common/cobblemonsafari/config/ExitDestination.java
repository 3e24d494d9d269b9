package dev.telvitor.common.cobblemonsafari.config;

/**
 * Where a player goes when they leave the Safari.
 */
public enum ExitDestination {
    /**
     * Back where they stood before entering. A missing return point, or one whose level is gone,
     * ends at world spawn instead.
     */
    RETURN_POINT,
    /** The overworld's spawn, whatever the return point. */
    WORLD_SPAWN
}
