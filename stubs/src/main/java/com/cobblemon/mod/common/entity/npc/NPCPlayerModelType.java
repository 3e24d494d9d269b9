// Stand-in for the Pokémon mod's NPCPlayerModelType: which player model an NPC with a player skin uses.
package com.cobblemon.mod.common.entity.npc;

public enum NPCPlayerModelType {
    DEFAULT, SLIM
}
