// Stand-in for the Pokémon mod's NPCClass: a kind of NPC, by id, with the dialogue that talking to it opens.
package com.cobblemon.mod.common.api.npc;

import net.minecraft.resources.ResourceLocation;

public record NPCClass(ResourceLocation getResourceIdentifier, ResourceLocation getDialogue) {
}
