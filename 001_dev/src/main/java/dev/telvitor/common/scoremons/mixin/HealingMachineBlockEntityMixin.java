/*
 * Counts healing machine activations. After HealingMachineBlockEntity.activate finishes, the
 * user's UUID is passed to CareStatHandler. remap is false because the target is a Cobblemon
 * class, not a remapped Minecraft one.
 */
package dev.telvitor.common.scoremons.mixin;

import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.block.entity.HealingMachineBlockEntity;

import dev.telvitor.common.scoremons.stats.handler.CareStatHandler;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HealingMachineBlockEntity.class, remap = false)
public abstract class HealingMachineBlockEntityMixin {

    /**
     * At TAIL the code is injected before the method's final return, so a return earlier in
     * activate skips the count.
     */
    @Inject(method = "activate", at = @At("TAIL"))
    private void scoremons$countActivation(UUID user, PartyStore party, CallbackInfo ci) {
        CareStatHandler.onHealingMachineUsed(user);
    }
}
