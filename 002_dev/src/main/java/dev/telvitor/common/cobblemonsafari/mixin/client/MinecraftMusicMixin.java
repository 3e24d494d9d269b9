package dev.telvitor.common.cobblemonsafari.mixin.client;

import dev.telvitor.common.cobblemonsafari.client.music.SafariMusic;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the Safari choose the situational music: the rest-house theme indoors, and the biome's
 * track, switched only after the change has lasted, outdoors.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMusicMixin {

    /**
     * A null override leaves the vanilla choice in place. With require = 0, a missing target
     * does not fail loading; the Safari then plays the vanilla music.
     */
    @Inject(method = "getSituationalMusic()Lnet/minecraft/sounds/Music;", at = @At("HEAD"), cancellable = true, require = 0)
    private void cobblemonSafari$safariMusic(CallbackInfoReturnable<Music> cir) {
        Music music = SafariMusic.override((Minecraft) (Object) this);
        if (music != null) {
            cir.setReturnValue(music);
        }
    }
}
