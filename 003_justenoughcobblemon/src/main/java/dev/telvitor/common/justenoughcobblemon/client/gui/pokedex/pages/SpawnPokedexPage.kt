package dev.telvitor.common.justenoughcobblemon.client.gui.pokedex.pages

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI
import com.cobblemon.mod.common.client.gui.pokedex.ScaledButton

import net.minecraft.resources.ResourceLocation

/**
 * Page "Spawn" du Pokédex (onglet d'index 5).
 */
object SpawnPokedexPage {

    /** Index de l'onglet, juste après les cinq onglets du Pokédex (0 à 4). */
    const val TAB_INDEX = 5

    // Same texture size and scale as the Pokédex's own tab icons, so the button lines up with them.
    private const val TAB_ICON_SIZE = 40
    private const val TAB_ICON_SCALE = 0.5F

    private val TAB_ICON = ResourceLocation.fromNamespaceAndPath("justenoughcobblemon", "textures/gui/pokedex/tab_spawn.png")

    /**
     * Crée le bouton de l'onglet Spawn.
     */
    @JvmStatic
    fun createTabButton(gui: PokedexGUI, x: Float, y: Float): ScaledButton {
        // Un clic affiche l'onglet comme le font les autres onglets du Pokédex : le mixin intercepte
        // displaytabInfoElement pour l'index 5.
        return ScaledButton(x, y, TAB_ICON_SIZE, TAB_ICON_SIZE, TAB_ICON, TAB_ICON_SCALE, false) {
            gui.displaytabInfoElement(TAB_INDEX, true)
        }
    }
}
