// Stand-in for the Pokémon mod's SpawnablePositionCalculator: a type of spawnable position (grounded, submerged...), by name.
package com.cobblemon.mod.common.api.spawning.position.calculators;

import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import java.util.List;

public interface SpawnablePositionCalculator<I, P extends SpawnablePosition> {
    /** The area types, in the order a block is tried against them (the first that fits it wins). */
    List<AreaSpawnablePositionCalculator> prioritizedAreaCalculators = List.of(
            AreaSpawnablePositionCalculator.GROUNDED, AreaSpawnablePositionCalculator.SEAFLOOR,
            AreaSpawnablePositionCalculator.LAVAFLOOR, AreaSpawnablePositionCalculator.SUBMERGED,
            AreaSpawnablePositionCalculator.SURFACE);

    String getName();

    /** The type of that name: an area type, or one found otherwise (e.g. "fishing", from a bite). */
    static SpawnablePositionCalculator<?, ?> byName(String name) {
        for (AreaSpawnablePositionCalculator calculator : prioritizedAreaCalculators) {
            if (calculator.getName().equals(name)) return calculator;
        }
        return OtherSpawnablePositionCalculator.named(name);
    }
}
