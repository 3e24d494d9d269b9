package dev.telvitor.common.cobblemonsafari.mixin.client;

import dev.telvitor.common.cobblemonsafari.client.gate.GatePortalOverlay;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Swaps the nether portal's sprite in the portal overlay for the Safari gate's while the player
 * stands in a gate.
 */
@Mixin(Gui.class)
public abstract class GuiPortalOverlayMixin {

    /**
     * require = 0 keeps the vanilla overlay if the target is not found.
     */
    @Redirect(method = "renderPortalOverlay(Lnet/minecraft/client/gui/GuiGraphics;F)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/block/BlockModelShaper;getParticleIcon(Lnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;"),
            require = 0)
    private TextureAtlasSprite cobblemonSafari$gateSprite(BlockModelShaper shaper, BlockState vanillaPortal) {
        return GatePortalOverlay.sprite(shaper, vanillaPortal);
    }
}
