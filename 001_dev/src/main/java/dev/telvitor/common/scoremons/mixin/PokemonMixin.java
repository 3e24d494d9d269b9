/*
 * Hooks Pokemon.exchangeMark so that giving a mark reports the Pokemon and the mark to
 * CareStatHandler. remap is false because the target class belongs to Cobblemon.
 */
package dev.telvitor.common.scoremons.mixin;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.scoremons.stats.handler.CareStatHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Counts marks given to a Pokemon through Pokemon.exchangeMark; removed marks are not counted.
 */
@Mixin(value = Pokemon.class, remap = false)
public abstract class PokemonMixin {

    /**
     * HEAD runs before exchangeMark's own logic, so the call is counted even if the method then
     * leaves the marks unchanged.
     */
    @Inject(method = "exchangeMark", at = @At("HEAD"))
    private void scoremons$countMarkGiven(Mark mark, boolean give, CallbackInfo ci) {
        if (give) {
            // The cast goes through Object because the mixin class is not a Pokemon subtype at
            // compile time, although at runtime this is the Pokemon.
            CareStatHandler.onMarkGiven((Pokemon) (Object) this, mark);
        }
    }
}
