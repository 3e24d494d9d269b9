// Stand-in for the Pokémon mod's RidingProperties: how a species can be ridden (behaviours per style, seats), from its "riding" data.
package com.cobblemon.mod.common.api.riding;

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings;

import java.util.List;
import java.util.Map;

public record RidingProperties(Map<RidingStyle, RidingBehaviourSettings> getBehaviours, List<Seat> getSeats) {
    public static final RidingProperties NONE = new RidingProperties(null, List.of());
}
