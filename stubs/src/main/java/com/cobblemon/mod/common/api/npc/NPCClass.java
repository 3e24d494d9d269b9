// Stand-in for the Pokémon mod's NPCClass: a kind of NPC, by id, with its names and the dialogue that talking to it opens.
package com.cobblemon.mod.common.api.npc;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record NPCClass(ResourceLocation getResourceIdentifier, List<Component> getNames, ResourceLocation getDialogue) {
}
