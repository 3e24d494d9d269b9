// Stand-in for the Pokémon mod's RidingController: the behaviour a ridden mount is using, among those it has.
package com.cobblemon.mod.common.api.riding.behaviour;

import com.cobblemon.mod.common.api.riding.RidingStyle;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RidingController {
    private final Map<RidingStyle, RidingBehaviourSettings> behaviours;
    private ResourceLocation current;

    public RidingController(Map<RidingStyle, RidingBehaviourSettings> behaviours) { this.behaviours = behaviours; }

    public Map<RidingStyle, RidingBehaviourSettings> getBehaviours() { return behaviours; }

    public ResourceLocation getCurrent() { return current; }

    public void changeBehaviour(ResourceLocation key) { this.current = key; }
}
