/*
 * Uses Mixin to expose protected members of Screen, so code outside a screen subclass can add
 * widgets to it and read the list of things it draws.
 */
package dev.telvitor.common.justenoughcobblemon.mixin;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenAccessor {

    /**
     * Cast a Screen to this interface to call it. The widget passed in is returned unchanged.
     */
    @Invoker("addRenderableWidget")
    <T extends GuiEventListener & Renderable & NarratableEntry> T callAddRenderableWidget(T widget);

    @Accessor("renderables")
    List<Renderable> getRenderables();
}
