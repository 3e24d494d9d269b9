package dev.telvitor.common.cobblemonsafari.mixin.client;

import com.cobblemon.mod.common.client.gui.dialogue.widgets.DialogueOptionWidget;

import dev.telvitor.common.cobblemonsafari.client.dialogue.DialogueOptionTextFit;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a dialogue option whose label is wider than its button with the label shrunk to fit.
 */
@Mixin(DialogueOptionWidget.class)
public abstract class DialogueOptionWidgetMixin {

    /**
     * When the label fits, nothing is drawn here and Cobblemon's rendering runs. require = 0 lets
     * the game load with unshrunk labels if the target is not found.
     */
    @Inject(method = "renderWidget(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void cobblemonSafari$fitLabel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (DialogueOptionTextFit.render((DialogueOptionWidget) (Object) this, graphics)) {
            ci.cancel();
        }
    }
}
