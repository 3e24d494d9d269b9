// Stand-in for Minecraft's Gui (the in-game HUD): here only its camera overlay for a player standing in a portal.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.Blocks;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    /** The HUD's own layers: the portal overlay while the player waits in a portal. */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (minecraft.player != null && minecraft.player.portalProcess != null) renderPortalOverlay(guiGraphics, 1.0F);
    }

    /** The portal's sprite over the whole screen. */
    private void renderPortalOverlay(GuiGraphics guiGraphics, float alpha) {
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        TextureAtlasSprite sprite = minecraft.getBlockRenderer().getBlockModelShaper().getParticleIcon(Blocks.NETHER_PORTAL.defaultBlockState());
        guiGraphics.blit(0, 0, -90, guiGraphics.guiWidth(), guiGraphics.guiHeight(), sprite);
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
