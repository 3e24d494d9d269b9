// Stand-in for the Pokémon mod's CompositeSpawningCondition: any of its conditions, none of its anticonditions.
package com.cobblemon.mod.common.api.spawning.condition;

import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import java.util.List;

public record CompositeSpawningCondition(List<SpawningCondition<?>> conditions, List<SpawningCondition<?>> anticonditions) {
    public boolean satisfiedBy(SpawnablePosition position) {
        return (conditions.isEmpty() || conditions.stream().anyMatch(c -> c.isSatisfiedBy(position)))
                && anticonditions.stream().noneMatch(c -> c.isSatisfiedBy(position));
    }
}
