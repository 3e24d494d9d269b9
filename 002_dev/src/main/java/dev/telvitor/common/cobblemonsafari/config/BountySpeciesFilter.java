package dev.telvitor.common.cobblemonsafari.config;

import java.util.ArrayList;
import java.util.List;

/** Which species a bounty may name. */
public class BountySpeciesFilter {

    /** Rarities a bounty species may have. */
    public List<String> rarities = new ArrayList<>(List.of("common", "uncommon", "rare"));

    /** Species never used. */
    public List<String> excludedSpecies = new ArrayList<>();

    /** Types never used. */
    public List<String> excludedTypes = new ArrayList<>();

    /** Whether water spawns may be bounty targets. */
    public boolean allowWater = false;

    /** Whether cave spawns may be bounty targets. */
    public boolean allowCaves = true;

    /** Whether species that only spawn at certain times may be bounty targets. */
    public boolean allowTimeRestricted = false;

    /** Whether species that only spawn in certain weather may be bounty targets. */
    public boolean allowWeatherRestricted = false;
}
