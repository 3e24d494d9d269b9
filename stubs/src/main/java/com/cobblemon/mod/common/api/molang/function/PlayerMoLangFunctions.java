// Stand-in for the Pokémon mod's PlayerMoLangFunctions: the q.player.* functions of MoLang; mods add providers (player → named functions) to custom.
package com.cobblemon.mod.common.api.molang.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerMoLangFunctions {
    public static final PlayerMoLangFunctions INSTANCE = new PlayerMoLangFunctions();

    private final List<Function1<ServerPlayer, Map<String, Function1<Object, Object>>>> custom = new ArrayList<>();

    private PlayerMoLangFunctions() {}

    /** Providers of extra functions: each is given the player and returns its functions by name (called with the MoLang parameters). */
    public List<Function1<ServerPlayer, Map<String, Function1<Object, Object>>>> getCustom() { return custom; }

    /** Every custom function for the player, by name. */
    public Map<String, Function1<Object, Object>> functionsFor(ServerPlayer player) {
        Map<String, Function1<Object, Object>> functions = new HashMap<>();
        for (Function1<ServerPlayer, Map<String, Function1<Object, Object>>> provider : custom) functions.putAll(provider.invoke(player));
        return functions;
    }
}
