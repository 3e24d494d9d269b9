// Stand-in for the Pokémon mod's DialogueText: a line of dialogue, rendered for the dialogue it is in; custom types are registered by their "type" id.
package com.cobblemon.mod.common.api.dialogue

import net.minecraft.network.chat.MutableComponent

interface DialogueText {
    operator fun invoke(dialogue: ActiveDialogue): MutableComponent

    companion object {
        /** Classes of the text types by the "type" their JSON names; fields are filled from the JSON. */
        val types: MutableMap<String, Class<out DialogueText>> = mutableMapOf()
    }
}
