package dev.telvitor.common.justenoughcobblemon.mixin

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI
import com.cobblemon.mod.common.client.gui.pokedex.ScaledButton

import dev.telvitor.common.justenoughcobblemon.client.gui.pokedex.pages.SpawnPokedexPage
import dev.telvitor.common.justenoughcobblemon.client.gui.pokedex.widgets.SpawnInfoWidget

import java.lang.reflect.Field

import net.minecraft.client.gui.components.AbstractWidget

import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.Unique
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

@Mixin(PokedexGUI::class)
abstract class PokedexGUIMixin {

    /**
     * Injection dans setUpTabs pour ajouter l'onglet "Spawn" (Index 5).
     */
    @Suppress("SpellCheckingInspection")
    @Inject(method = ["setUpTabs()V"], at = [At("TAIL")], remap = false)
    private fun injectSpawnTabButton(ci: CallbackInfo) {
        val gui = this as PokedexGUI
        // Float division keeps the half pixel; with a height of 240, y = 16.5 + 181.5 = 198.
        val y = ((gui.height - 207) / 2.0f) + 181.5f
        val x = ((gui.width - 345) / 2.0f) + 322f

        val spawnTab = SpawnPokedexPage.createTabButton(gui, x, y)

        // Ajoute le bouton à la liste privée des onglets par réflexion
        val buttons = forceGetField<MutableList<Any>>(gui, "tabButtons")
        // If the field is not found, the button is still rendered but is missing from tabButtons,
        // so refreshTabIcons never updates its active state.
        buttons?.add(spawnTab)

        (gui as ScreenAccessor).callAddRenderableWidget(spawnTab)
    }

    /**
     * Intercepte l'affichage de l'onglet Spawn pour afficher le widget de spawn.
     */
    @Inject(method = ["displaytabInfoElement(IZ)V"], at = [At("HEAD")], cancellable = true, remap = false)
    private fun onDisplayTab(index: Int, update: Boolean, ci: CallbackInfo) {
        val gui = this as PokedexGUI
        // This runs for every index and before tabInfoElement is replaced, so the spawn widget's
        // arrow buttons are removed whenever another tab is shown.
        cleanCustomButtons(gui)

        if (index == SpawnPokedexPage.TAB_INDEX) {
            // Écriture forcée de l'onglet sélectionné
            forceSetIntField(gui, "selectedTabIndex", SpawnPokedexPage.TAB_INDEX)

            // Integer division truncates; with a width of 427, x = 43 + 185 = 228.
            val x = (gui.width - 340) / 2 + 185
            val y = (gui.height - 204) / 2 + 138

            val spawnWidget = SpawnInfoWidget(x, y)

            // Remplace l'élément d'info de l'onglet par le widget de spawn
            forceSetField(gui, "tabInfoElement", spawnWidget)

            val accessor = gui as ScreenAccessor
            accessor.callAddRenderableWidget(spawnWidget.leftButton)
            accessor.callAddRenderableWidget(spawnWidget.rightButton)

            refreshTabIcons(gui)
            // Cancelling skips the original method, so it does not overwrite the tabInfoElement
            // and selectedTabIndex values just set for the spawn tab.
            ci.cancel()
        }
    }

    /**
     * Met à jour l'état visuel des boutons d'onglet (sélectionné vs non actif)
     */
    @Unique
    private fun refreshTabIcons(gui: PokedexGUI) {
        try {
            val tabButtons = forceGetField<List<*>>(gui, "tabButtons")
            val selectedIndex = forceGetIntField(gui, "selectedTabIndex")

            tabButtons?.forEachIndexed { i, button ->
                val scaledBtn = button as ScaledButton
                // refreshTabIcons treats a button's list position as its tab index, so the spawn
                // button must sit at position 5.
                scaledBtn.active = (i != selectedIndex)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Retire les boutons du SpawnInfoWidget actuel.
     */
    @Unique
    private fun cleanCustomButtons(gui: PokedexGUI) {
        try {
            val accessor = gui as ScreenAccessor
            val currentWidget = forceGetField<AbstractWidget>(gui, "tabInfoElement")
            if (currentWidget is SpawnInfoWidget) {
                @Suppress("UNCHECKED_CAST")
                val renderables = accessor.renderables as MutableList<net.minecraft.client.gui.components.Renderable>
                renderables.remove(currentWidget.leftButton)
                renderables.remove(currentWidget.rightButton)
                @Suppress("UNCHECKED_CAST")
                val children = gui.children() as MutableList<net.minecraft.client.gui.components.events.GuiEventListener>
                children.remove(currentWidget.leftButton)
                children.remove(currentWidget.rightButton)
            }
        } catch (_: Exception) {}
    }

    /**
     * Helper universel pour lire un Int (0 en cas d'échec)
     */
    @Unique
    private fun forceGetIntField(obj: Any, name: String): Int {
        return try {
            val field = findField(obj.javaClass, name)
            field?.isAccessible = true
            (field?.get(obj) as Int)
        } catch (e: Exception) {
            // A missing field or a non-Int value reads as 0, so tab 0 then counts as selected.
            0
        }
    }

    /**
     * Helper universel pour modifier un Int sans crash d'accessibilité
     */
    @Unique
    private fun forceSetIntField(obj: Any, name: String, value: Int) {
        try {
            val field = findField(obj.javaClass, name)
            field?.isAccessible = true
            field?.setInt(obj, value)
        } catch (e: Exception) {
            // échec silencieux
        }
    }

    /**
     * Helper universel pour lire n'importe quel champ (privé, final, ou délégué Kotlin).
     */
    @Unique
    private fun <T> forceGetField(obj: Any, name: String): T? {
        return try {
            val field = findField(obj.javaClass, name)
            field?.isAccessible = true

            val value = field?.get(obj)
            @Suppress("UNCHECKED_CAST")
            value as T?
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Écriture forcée de champ.
     */
    @Unique
    private fun forceSetField(obj: Any, name: String, value: Any?) {
        try {
            val field = findField(obj.javaClass, name)
            field?.isAccessible = true
            field?.set(obj, value)
        } catch (_: Exception) {
        }
    }

    /**
     * Recherche récursive du champ (Couvre la classe et ses ancêtres)
     */
    @Unique
    private fun findField(clazz: Class<*>, name: String): Field? {
        var current: Class<*>? = clazz
        while (current != null) {
            try {
                // 1. recherche standard
                return current.getDeclaredField(name)
            } catch (_: NoSuchFieldException) {
                // 2. si échec, recherche la version "délégué" (typique du by vars)
                try {
                    // Kotlin stores a delegated property in a field with the "$delegate" suffix,
                    // which holds the delegate object rather than the value.
                    return current.getDeclaredField("$name\$delegate")
                } catch (_: NoSuchFieldException) {
                    // 3. passe à la classe parente
                    current = current.superclass
                }
            }
        }
        // Null when neither name exists anywhere up the hierarchy; every caller then does nothing.
        return null
    }
}
