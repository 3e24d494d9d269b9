// Stand-in for Minecraft's SimpleSoundInstance: a plain sound, here the music tracks the music manager starts.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent event, SoundSource source) {
        super(event, source, SoundInstance.createUnseededRandom());
    }

    /** A music track: not positioned, not looping. */
    public static SimpleSoundInstance forMusic(SoundEvent event) {
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.MUSIC);
        sound.attenuation = Attenuation.NONE;
        sound.relative = true;
        return sound;
    }
}
