// Stand-in for the Pokémon mod's CobblemonImplementation: what the loader gives the mod (the running server).
package com.cobblemon.mod.common;

import net.minecraft.server.MinecraftServer;

public interface CobblemonImplementation {
    MinecraftServer server();
}
