// Stand-in for the Pokémon mod's SpawnAction: the spawning of one detail at one position, run by complete().
package com.cobblemon.mod.common.api.spawning.detail;

public abstract class SpawnAction<R> {
    /** Spawns, and returns what was spawned, or null when nothing was (e.g. the spawn event was cancelled). */
    public abstract R complete();
}
