// Stand-in for Fabric API's HudRenderCallback: draws over the HUD each frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            listeners -> (graphics, deltaTracker) -> { for (HudRenderCallback l : listeners) l.onHudRender(graphics, deltaTracker); });

    void onHudRender(GuiGraphics graphics, DeltaTracker deltaTracker);
}
