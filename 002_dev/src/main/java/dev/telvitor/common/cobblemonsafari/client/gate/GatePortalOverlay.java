package dev.telvitor.common.cobblemonsafari.client.gate;

import dev.telvitor.common.cobblemonsafari.block.SafariBlocks;
import dev.telvitor.common.cobblemonsafari.block.SafariGateBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Picks the portal sprite while the player is inside a portal: the Safari gate's particle sprite when the
 * portal being entered is a Safari gate, otherwise the vanilla portal's.
 */
public final class GatePortalOverlay {
    /**
     * Last-seen portal kind. It is only updated while the player has a portal process, so the previous
     * choice is kept in between.
     */
    private static boolean lastWasGate;

    private GatePortalOverlay() {
    }

    /**
     * The sprite to use for the portal, given the vanilla portal block state that would otherwise be used.
     */
    public static TextureAtlasSprite sprite(BlockModelShaper shaper, BlockState vanillaPortal) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.portalProcess != null) {
            // The cast requires safariGate() to return a SafariGateBlock; any other block type
            // fails here with a ClassCastException.
            SafariGateBlock gate = (SafariGateBlock) SafariBlocks.safariGate();

            lastWasGate = player.portalProcess.isSamePortal(gate);
        }

        // With no portal process, lastWasGate keeps its last value, so the sprite does not drop
        // back to vanilla once the process ends.
        return shaper.getParticleIcon(lastWasGate ? SafariBlocks.safariGate()
                                                                .defaultBlockState() : vanillaPortal);
    }
}
