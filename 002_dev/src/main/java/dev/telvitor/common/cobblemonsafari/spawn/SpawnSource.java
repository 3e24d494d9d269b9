package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;

/**
 * Where a safari Pokemon came from, and so which config block caps it.
 */
public enum SpawnSource {

    NATURAL,
    FEATURED,
    SWARM,
    STORM,
    AURORA;

    /** The block whose cap rules apply to this source. */
    public SafariConfig.SpeciesRulesSection rules(SafariConfig config) {
        // Only FEATURED reads the specials block; swarm, storm and aurora share the natural spawns
        // block.
        return this == FEATURED ? config.specials : config.spawns;
    }
}
