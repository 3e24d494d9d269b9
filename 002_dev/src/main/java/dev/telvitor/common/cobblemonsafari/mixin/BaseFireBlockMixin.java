/*
 * Hooks the start of BaseFireBlock.onPlace, and whenever SafariProtection.shouldExtinguishFire
 * allows it for the level, removes the new fire and skips the rest of that method.
 */
package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.protection.SafariProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Puts out fire as soon as it appears in the Safari while its blocks are protected, whatever lit it.
 */
@Mixin(BaseFireBlock.class)
public abstract class BaseFireBlockMixin {

    @Inject(method = "onPlace", at = @At("HEAD"), cancellable = true)
    private void cobblemonSafari$extinguishInSafari(BlockState state, Level level, BlockPos pos, BlockState oldState,
            boolean movedByPiston, CallbackInfo ci) {
        if (SafariProtection.shouldExtinguishFire(level)) {
            level.removeBlock(pos, false);
            // Cancelling stops the rest of onPlace from running on a fire block that has already
            // been removed.
            ci.cancel();
        }
    }
}
