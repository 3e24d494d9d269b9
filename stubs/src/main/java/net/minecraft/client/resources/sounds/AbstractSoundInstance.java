// Stand-in for Minecraft's AbstractSoundInstance: a sound with its volume, pitch, looping, delay and placement.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.getLocation();
        this.source = source;
        this.random = random;
    }

    @Override public ResourceLocation getLocation() { return location; }

    /**
     * Returns the field alone, while Minecraft scales it by the chosen sound's own volume.
     */
    public float getVolume() { return volume; }

    public boolean canStartSilent() { return false; }
}
