package dev.telvitor.common.scoremons.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Mod configuration: which broadcasts are sent and which stats are disabled.
 */
public class ScoremonsConfig {

    /**
     * All three broadcasts default to on.
     */
    public boolean broadcastShinyCaught = true;

    public boolean broadcastLegendaryCaught = true;

    public boolean broadcastShinyFossilRevived = true;

    /** Stats that are excluded from being awarded. */
    public List<String> disabledStats = new ArrayList<>();
}
