// Stand-in for the Pokémon mod's SpawnEvent: an entity about to be spawned by a spawner at a position; cancelling stops it.
package com.cobblemon.mod.common.api.events.entity;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import net.minecraft.world.entity.Entity;

public class SpawnEvent<T extends Entity> extends Cancelable {
    private final T entity;
    private final SpawnablePosition spawnablePosition;

    public SpawnEvent(T entity, SpawnablePosition spawnablePosition) {
        this.entity = entity;
        this.spawnablePosition = spawnablePosition;
    }

    public T getEntity() { return entity; }

    public SpawnablePosition getSpawnablePosition() { return spawnablePosition; }
}
