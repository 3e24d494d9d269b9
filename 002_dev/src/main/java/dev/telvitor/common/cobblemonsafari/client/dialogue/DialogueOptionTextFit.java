package dev.telvitor.common.cobblemonsafari.client.dialogue;

import com.cobblemon.mod.common.client.gui.dialogue.widgets.DialogueOptionWidget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws dialogue options whose labels are wider than the button, shrinking the label to fit.
 */
public final class DialogueOptionTextFit {

    // Margin on each side of the label inside the button.
    private static final int SIDE_MARGIN = 6;
    // Width-fit must never degrade to illegible.
    private static final float MIN_SCALE = 0.55F;
    // Option textures stack normal / hovered / disabled in three equal slices.
    private static final int TEXTURE_STATES = 3;
    // Label top relative to the option's vertical middle.
    private static final int TEXT_TOP_FROM_MIDDLE = -3;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int DISABLED_TEXT_COLOR = 0xFF8D8D8D;

    private DialogueOptionTextFit() {}

    // Draws the option with its label scaled down when the label is wider than the
    // button. Returns whether it drew.
    public static boolean render(DialogueOptionWidget option, GuiGraphics graphics) {
        if (!option.getDialogueScreen().renderInput()) {
            return false; // pending options paint nothing
        }
        Font font = Minecraft.getInstance().font;
        Component text = option.getText();
        int textWidth = font.width(text);
        int room = option.getWidth() - SIDE_MARGIN * 2;
        // With no room to fit into, the normal rendering is also left to do the work.
        if (textWidth <= room || room <= 0) {
            return false; // the label fits, so the normal rendering is used
        }


        // Blend is set explicitly so the button texture's translucent pixels draw correctly.
        int x = option.getX();
        int y = option.getY();
        int width = option.getWidth();
        int height = option.getHeight();
        // Texture slice: 2 when not selectable, 1 when hovered, 0 otherwise.
        int state = !option.getSelectable() ? 2 : (option.isHovered() ? 1 : 0);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Picks the state slice by offsetting v by state * height in a texture three heights tall.
        graphics.blit(option.getTexture(), x, y, 0F, state * height, width, height, width, height * TEXTURE_STATES);

        // For example, room 108 and label 150 give 0.72. A 300 px label would give 0.36 and is
        // raised to 0.55, so it can still spill past the margins.
        float scale = Math.max(MIN_SCALE, (float) room / textWidth);
        graphics.pose().pushPose();
        graphics.pose().translate(x + width / 2.0F, y + height / 2.0F, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        // Coordinates here are before scaling and relative to the button centre, so -textWidth / 2
        // centres the label.
        graphics.drawString(font, text, -textWidth / 2, TEXT_TOP_FROM_MIDDLE,
                option.getSelectable() ? TEXT_COLOR : DISABLED_TEXT_COLOR, true);
        graphics.pose().popPose();
        return true;
    }
}
