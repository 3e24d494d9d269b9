package dev.telvitor.common.cobblemonsafari.config;

/**
 * What the wall screen's footer shows.
 */
public enum WallScreenFooter {
    /**
     * Declaration order sets ordinal(); reordering changes the ordinal values.
     */
    SESSION,
    ROTATION
}
