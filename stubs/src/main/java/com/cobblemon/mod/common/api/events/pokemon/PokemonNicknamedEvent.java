// Stand-in for the Pokémon mod's PokemonNicknamedEvent: a player renamed a Pokémon.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public class PokemonNicknamedEvent extends Cancelable {
    private final ServerPlayer player;
    private final Pokemon pokemon;
    private final String nickname;

    public PokemonNicknamedEvent(ServerPlayer player, Pokemon pokemon, String nickname) {
        this.player = player;
        this.pokemon = pokemon;
        this.nickname = nickname;
    }

    public ServerPlayer getPlayer() { return player; }

    public Pokemon getPokemon() { return pokemon; }

    public String getNicknameString() { return nickname; }
}
