// Stand-in for the Pokémon mod's HealingSource: what healed a Pokémon.
package com.cobblemon.mod.common.api.item;

public interface HealingSource {
    /** A heal forced by the game or a command rather than by a player's item. */
    final class Force implements HealingSource {
        public static final Force INSTANCE = new Force();

        private Force() {}
    }
}
