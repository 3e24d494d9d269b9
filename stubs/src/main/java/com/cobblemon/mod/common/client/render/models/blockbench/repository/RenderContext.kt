// Stand-in for the Pokémon mod's RenderContext: typed values handed to a model while it draws.
package com.cobblemon.mod.common.client.render.models.blockbench.repository

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import net.minecraft.resources.ResourceLocation

class RenderContext {
    private val values = HashMap<Key<*>, Any?>()

    fun <T> put(key: Key<T>, value: T) { values[key] = value }

    @Suppress("UNCHECKED_CAST")
    fun <T> request(key: Key<T>): T? = values[key] as T?

    class Key<T>(val name: String)

    enum class RenderState { WORLD, PROFILE, BLOCK }

    companion object {
        @JvmField val RENDER_STATE = Key<RenderState>("render_state")
        @JvmField val DO_QUIRKS = Key<Boolean>("do_quirks")
        @JvmField val SPECIES = Key<ResourceLocation>("species")
        @JvmField val ASPECTS = Key<Set<String>>("aspects")
        @JvmField val POSABLE_STATE = Key<FloatingState>("posable_state")
    }
}
