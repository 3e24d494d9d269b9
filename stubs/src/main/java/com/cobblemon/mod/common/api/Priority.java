// Stand-in for the Pokémon mod's Priority: the order in which event listeners run.
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
