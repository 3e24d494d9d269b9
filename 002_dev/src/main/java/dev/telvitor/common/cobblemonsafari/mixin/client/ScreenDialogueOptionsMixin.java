/*
 * Runs DialogueOptionPager.layout at the end of both Screen.init and rebuildWidgets, so paging
 * sees the widgets the screen has just built, and hands the pager a callback that registers each
 * new widget on the screen. Both injections use require = 0, so a missing target leaves the screen
 * unpaged instead of failing the mixin.
 */
package dev.telvitor.common.cobblemonsafari.mixin.client;

import dev.telvitor.common.cobblemonsafari.client.dialogue.DialogueOptionPager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pages dialogue option buttons whenever a screen initialises or rebuilds its widgets.
 *
 * <p>Widgets the pager adds are registered as renderable, as children receiving input, and as
 * narratable entries of the screen.
 */
@Mixin(Screen.class)
public abstract class ScreenDialogueOptionsMixin {
    /**
     * Shadowed so the unique method below can append to the screen's private widget lists.
     */
    @Shadow @Final private List<GuiEventListener> children;
    @Shadow @Final private List<NarratableEntry> narratables;
    @Shadow @Final private List<Renderable> renderables;

    @Inject(method = "init(Lnet/minecraft/client/Minecraft;II)V", at = @At("TAIL"), require = 0)
    private void cobblemonSafari$pageDialogueOptionsOnInit(
            Minecraft minecraft, int width, int height, CallbackInfo ci
    ) {
        DialogueOptionPager.layout((Screen) (Object) this, this::cobblemonSafari$addWidget);
    }

    @Inject(method = "rebuildWidgets()V", at = @At("TAIL"), require = 0)
    private void cobblemonSafari$pageDialogueOptionsOnRebuild(CallbackInfo ci) {
        DialogueOptionPager.layout((Screen) (Object) this, this::cobblemonSafari$addWidget);
    }

    @Unique
    private void cobblemonSafari$addWidget(AbstractWidget widget) {
        // All three lists are needed: without children a widget draws but gets no clicks or focus,
        // and without narratables narration skips it.
        renderables.add(widget);
        children.add(widget);
        narratables.add(widget);
    }
}
