// Stand-in for the Pokémon mod's RidingStyle: where a mount carries its riders.
package com.cobblemon.mod.common.api.riding;

public enum RidingStyle {
    LAND, LIQUID, AIR
}
