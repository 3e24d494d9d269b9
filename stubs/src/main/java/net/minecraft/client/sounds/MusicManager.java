// Stand-in for Minecraft's MusicManager: each client tick, starts the situational music once the delay ran out, and cuts a track another music replaces.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;

/**
 * Counts a tick delay while no track plays, then starts the situational music; a replacing music
 * stops a different track and cuts the delay to at most half its minimum.
 */
public class MusicManager {
    private final RandomSource random = RandomSource.create();
    private final Minecraft minecraft;
    private SoundInstance currentMusic;
    private int nextSongDelay = 100;

    public MusicManager(Minecraft minecraft) { this.minecraft = minecraft; }

    public void tick() {
        Music music = minecraft.getSituationalMusic();
        if (music == null) return;
        if (currentMusic != null) {
            if (!music.getEvent().value().getLocation().equals(currentMusic.getLocation()) && music.replaceCurrentMusic()) {
                minecraft.getSoundManager().stop(currentMusic);
                nextSongDelay = random.nextInt(music.getMinDelay() / 2 + 1);
            }
            if (!minecraft.getSoundManager().isActive(currentMusic)) {
                currentMusic = null;
                nextSongDelay = Math.min(nextSongDelay, music.getMinDelay() + random.nextInt(music.getMaxDelay() - music.getMinDelay() + 1));
            }
        }
        nextSongDelay = Math.min(nextSongDelay, music.getMaxDelay());
        if (currentMusic == null && nextSongDelay-- <= 0) startPlaying(music);
    }

    public void startPlaying(Music music) {
        currentMusic = SimpleSoundInstance.forMusic(music.getEvent().value());
        minecraft.getSoundManager().play(currentMusic);
        nextSongDelay = Integer.MAX_VALUE;
    }

    /** The track playing, or null. */
    public SoundInstance currentMusic() { return currentMusic; }
}
