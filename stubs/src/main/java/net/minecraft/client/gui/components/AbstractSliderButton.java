// Stand-in for Minecraft's AbstractSliderButton: a slider whose value (0 to 1) follows a click or drag along it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's slider, this one draws plain filled rectangles instead of sprites, and it has
 * neither arrow-key handling nor a release sound, so only a click or a left drag moves it.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!active || !visible || button != 0) return false;
        setValueFromMouse(mouseX);
        return true;
    }

    /** The handle (8 wide) centred on the mouse, kept inside the slider. */
    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Math.clamp((mouseX - (getX() + 4)) / (width - 8), 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF333333);
        int handle = getX() + (int) (value * (width - 8));
        guiGraphics.fill(handle, getY(), handle + 8, getY() + height, 0xFF9A9A9A);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2,
                getY() + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
}
