package dev.telvitor.common.cobblemonsafari.mixin.client;

import dev.telvitor.common.cobblemonsafari.client.music.SafariMusic;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Wraps each track the music manager starts, so the Safari can fade it in and knows which one
 * plays.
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
}
