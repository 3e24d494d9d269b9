/*
 * A music sound that plays non-looping at no fixed world position, optionally fading in. Its
 * volume rises by 1 / FADE_IN_TICKS per tick from 0 to 1 when built with fadeIn. After fadeOut is
 * called, tick lowers the volume each tick and stops the sound at zero.
 */
package dev.telvitor.common.cobblemonsafari.client.music;

import dev.telvitor.common.cobblemonsafari.util.Ticks;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class FadingMusic extends AbstractTickableSoundInstance {

    private static final float FADE_IN_TICKS = 2 * Ticks.PER_SECOND;
    private static final float FADE_OUT_TICKS = 2.5F * Ticks.PER_SECOND;

    private boolean fadingOut;

    public FadingMusic(SoundEvent event, boolean fadeIn) {
        super(event, SoundSource.MUSIC, SoundInstance.createUnseededRandom());
        // Starting at 0 only does something because tick raises the volume and canStartSilent lets
        // the silent sound start.
        this.volume = fadeIn ? 0.0F : 1.0F;
        this.pitch = 1.0F;
        this.looping = false;
        this.delay = 0;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.relative = true;
    }

    public void fadeOut() {
        this.fadingOut = true;
    }

    @Override
    public void tick() {
        if (this.fadingOut) {
            // Fade-out starts from the current volume, so a track that is only partly faded in
            // stops sooner than the full FADE_OUT_TICKS; fading out also takes precedence over any
            // unfinished fade-in.
            this.volume = Math.max(0.0F, this.volume - 1.0F / FADE_OUT_TICKS);
            if (this.volume <= 0.0F) {
                this.stop();
            }
        } else if (this.volume < 1.0F) {
            this.volume = Math.min(1.0F, this.volume + 1.0F / FADE_IN_TICKS);
        }
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }
}
