package dev.telvitor.common.cobblemonsafari.mixin.client;

import dev.telvitor.common.cobblemonsafari.client.music.FadingMusic;
import dev.telvitor.common.cobblemonsafari.client.music.SafariMusic;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Wraps each track the music manager starts, so the Safari can fade it in and knows which one
 * plays; in the Safari, a track that another music replaces fades out instead of stopping.
 */
@Mixin(MusicManager.class)
public abstract class MusicManagerMixin {
    @Shadow private SoundInstance currentMusic;

    /**
     * The wrapped track is both stored and played, since play reads the field back. require = 0
     * keeps the vanilla track if the target is not found.
     */
    @Redirect(method = "startPlaying(Lnet/minecraft/sounds/Music;)V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/sounds/MusicManager;currentMusic:Lnet/minecraft/client/resources/sounds/SoundInstance;", opcode = Opcodes.PUTFIELD),
            require = 0)
    private void cobblemonSafari$wrapTrack(MusicManager manager, SoundInstance built) {
        this.currentMusic = SafariMusic.track(built);
    }

    /**
     * The track stays current while it fades, so the next one starts once it has gone quiet.
     * require = 0 leaves the vanilla cut if the target is not found.
     */
    @Redirect(method = "tick()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/sounds/SoundManager;stop(Lnet/minecraft/client/resources/sounds/SoundInstance;)V"),
            require = 0)
    private void cobblemonSafari$fadeOut(SoundManager sounds, SoundInstance playing) {
        if (playing instanceof FadingMusic fading && SafariMusic.fadesHere()) {
            fading.fadeOut();
        } else {
            sounds.stop(playing);
        }
    }
}
