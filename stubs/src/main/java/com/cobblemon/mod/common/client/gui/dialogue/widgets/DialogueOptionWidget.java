// Stand-in for the Pokémon mod's DialogueOptionWidget: one answer button of a dialogue.
package com.cobblemon.mod.common.client.gui.dialogue.widgets;

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub handles no click, so pressing an option sends no answer, while in the mod choosing a
 * dialogue option answers it.
 */
public class DialogueOptionWidget extends AbstractWidget {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/dialogue/dialogue_button.png");

    private final DialogueScreen dialogueScreen;
    private final Component text;
    private final boolean selectable;

    public DialogueOptionWidget(DialogueScreen dialogueScreen, Component text, boolean selectable, int x, int y, int width, int height) {
        super(x, y, width, height, text);
        this.dialogueScreen = dialogueScreen;
        this.text = text;
        this.selectable = selectable;
    }

    public DialogueScreen getDialogueScreen() { return dialogueScreen; }

    public Component getText() { return text; }

    public boolean getSelectable() { return selectable; }

    public ResourceLocation getTexture() { return TEXTURE; }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int state = !selectable ? 2 : (isHovered() ? 1 : 0);
        graphics.blit(TEXTURE, getX(), getY(), 0F, state * height, width, height, width, height * 3);
        var font = Minecraft.getInstance().font;
        graphics.drawString(font, text, getX() + (width - font.width(text)) / 2, getY() + height / 2 - 3, 0xFFFFFFFF, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, text); }
}
