// Stand-in for the Pokémon mod's ScaledButton: a button drawn from a texture at a scale, placed at float coordinates.
package com.cobblemon.mod.common.client.gui.pokedex;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ScaledButton extends Button {
    private final float buttonX;
    private final float buttonY;
    private final ResourceLocation resource;

    /** The width and height are the texture's; the button covers them times the scale. */
    public ScaledButton(float buttonX, float buttonY, Number buttonWidth, Number buttonHeight, ResourceLocation resource,
                        float scale, boolean silent, OnPress clickAction) {
        super((int) buttonX, (int) buttonY, (int) (buttonWidth.floatValue() * scale), (int) (buttonHeight.floatValue() * scale),
                Component.literal("Scaled Button"), clickAction, DEFAULT_NARRATION);
        this.buttonX = buttonX;
        this.buttonY = buttonY;
        this.resource = resource;
    }

    /** The texture at the float position; an inactive button (the open tab) is drawn darkened. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(buttonX, buttonY, 0F);
        guiGraphics.blit(resource, 0, 0, 0F, 0F, width, height, width, height);
        if (!active) guiGraphics.fill(0, 0, width, height, 0x80000000);
        guiGraphics.pose().popPose();
    }
}
