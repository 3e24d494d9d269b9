package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.protection.SafariProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops a player's punch from reaching the block when the safari protection refuses it, so an
 * apricorn is not knocked off its tree where its harvest is not allowed.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {

    @Shadow
    protected abstract BlockState asState();

    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void cobblemonSafari$guardAttack(Level level, BlockPos pos, Player player, CallbackInfo ci) {
        if (SafariProtection.shouldBlockAttack(player, this.asState())) {
            ci.cancel();
        }
    }
}
