// Stand-in for the Pokémon mod's BattleStartedEvent: a battle about to start (Pre, cancellable with a reason).
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.Cancelable;

import net.minecraft.network.chat.Component;

public final class BattleStartedEvent {
    private BattleStartedEvent() {}

    public static class Pre extends Cancelable {
        private final PokemonBattle battle;
        private Component reason;

        public Pre(PokemonBattle battle) { this.battle = battle; }

        public PokemonBattle getBattle() { return battle; }

        /** Why the battle was refused; shown to its players. */
        public Component getReason() { return reason; }

        public void setReason(Component reason) { this.reason = reason; }
    }
}
