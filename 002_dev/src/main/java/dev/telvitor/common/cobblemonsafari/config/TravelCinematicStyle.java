package dev.telvitor.common.cobblemonsafari.config;

/**
 * Style of the travel cinematic.
 */
public enum TravelCinematicStyle {
    /**
     * Declaration order sets ordinal(); reordering changes the ordinal values.
     */
    FLIGHT,
    PANORAMA
}
