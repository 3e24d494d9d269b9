// Stand-in for Minecraft's SoundManager: the sounds playing (nothing is heard; a tickable sound plays until it stops).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) { playing.add(sound); }

    /** One client tick: the tickable sounds tick; those that stopped are dropped. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            }
        }
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound) && !(sound instanceof AbstractTickableSoundInstance tickable && tickable.isStopped());
    }
}
