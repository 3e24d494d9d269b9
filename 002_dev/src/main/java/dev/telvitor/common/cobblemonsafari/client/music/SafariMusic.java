/*
 * Picks the music override for the safari dimension and wraps every built music instance so it can
 * fade. Inside the rest house it plays the centre track; elsewhere it plays the current biome's
 * own music. When a different track is still playing, the new biome's track must be asked for on
 * HABITAT_SWITCH_TICKS consecutive calls before a replacing copy is returned. The static fields
 * current, pending and pendingTicks carry that state between override and track.
 */
package dev.telvitor.common.cobblemonsafari.client.music;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.client.SafariClientState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

public final class SafariMusic {

    public static final ResourceLocation CENTER_EVENT = CobblemonSafari.id("music.center");

    private static final int CENTER_MIN_DELAY = 20;
    private static final int CENTER_MAX_DELAY = 400;
    private static final int HABITAT_SWITCH_TICKS = 40;
    private static final int SWITCH_GAP_TICKS = 20;

    private static final Music CENTER = new Music(
            Holder.direct(SoundEvent.createVariableRangeEvent(CENTER_EVENT)),
            CENTER_MIN_DELAY,
            CENTER_MAX_DELAY,
            true);

    /**
     * Caches one replacing Music per track, so repeated switches reuse the same instance.
     */
    private static final Map<ResourceLocation, Music> REPLACING = new HashMap<>();

    private static @Nullable SoundInstance current;
    private static @Nullable ResourceLocation pending;
    private static int pendingTicks;

    private SafariMusic() {}

    /**
     * A null result means no safari-specific music applies.
     */
    public static @Nullable Music override(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || !inSafari(minecraft)) {
            pending = null;
            return null;
        }

        // A screen that has its own background music takes priority, so no override is given while
        // it is open.
        if (minecraft.screen != null && minecraft.screen.getBackgroundMusic() != null) {
            return null;
        }

        if (SafariClientState.isInRestHouse(player.getBlockX(), player.getBlockY(), player.getBlockZ())) {
            pending = null;
            return CENTER;
        }

        Biome biome = player.level().getBiome(player.blockPosition()).value();
        Music habitat = biome.getBackgroundMusic().orElse(null);
        if (habitat == null) {
            pending = null;
            return null;
        }

        ResourceLocation track = habitat.getEvent().value().getLocation();
        // A switch is only pending when the last instance built here is still playing and is a
        // different track from the biome's.
        boolean otherPlaying = current != null
                && minecraft.getSoundManager().isActive(current)
                && !current.getLocation().equals(track);
        if (!otherPlaying) {
            pending = null;
            return habitat;
        }

        // A change of target restarts the count; every other return path clears pending, so
        // leaving and returning starts over as well.
        if (!track.equals(pending)) {
            pending = track;
            pendingTicks = 0;
        }
        // The first call counts as 1, so the plain habitat music is returned through call 39 and
        // the replacing copy on call 40.
        if (++pendingTicks < HABITAT_SWITCH_TICKS) {
            return habitat;
        }

        // The replacing copy keeps the habitat event and maximum delay, but uses SWITCH_GAP_TICKS
        // as its minimum delay and sets its replace flag to true.
        return REPLACING.computeIfAbsent(
                track, ignored -> new Music(habitat.getEvent(), SWITCH_GAP_TICKS, habitat.getMaxDelay(), true));
    }

    public static @Nullable SoundInstance track(@Nullable SoundInstance built) {
        if (built == null) {
            return null;
        }
        // Each built sound is rebuilt as a FadingMusic from the same location and remembered as
        // current; it fades in only inside the safari.
        FadingMusic track = new FadingMusic(SoundEvent.createVariableRangeEvent(built.getLocation()), inSafari(Minecraft.getInstance()));
        current = track;
        return track;
    }

    public static boolean fadesHere() {
        return inSafari(Minecraft.getInstance());
    }

    private static boolean inSafari(Minecraft minecraft) {
        ResourceLocation safari = SafariClientState.safariDimension();
        return minecraft.player != null
                && safari != null
                && minecraft.player.level().dimension().location().equals(safari);
    }
}
