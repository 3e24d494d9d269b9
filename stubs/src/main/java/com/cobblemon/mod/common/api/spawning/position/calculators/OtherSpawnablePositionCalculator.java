// Stand-in for the Pokémon mod's position types that are not found by scanning an area (fishing bites and the like): a name only.
package com.cobblemon.mod.common.api.spawning.position.calculators;

import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OtherSpawnablePositionCalculator implements SpawnablePositionCalculator<Object, SpawnablePosition> {
    private static final Map<String, OtherSpawnablePositionCalculator> BY_NAME = new ConcurrentHashMap<>();

    private final String name;

    private OtherSpawnablePositionCalculator(String name) { this.name = name; }

    static OtherSpawnablePositionCalculator named(String name) {
        return BY_NAME.computeIfAbsent(name, OtherSpawnablePositionCalculator::new);
    }

    @Override public String getName() { return name; }
}
