/*
 * Drives the live reset of an expired Safari map as a three-phase state machine held in static
 * fields and advanced one step for every twenty calls to tick. While IDLE in LIVE mode it polls
 * SafariMapReset.isDue once a minute. Once the map is due, it drains at once if the dimension is
 * empty. If players stay inside, it waits up to maxWaitMinutes, then counts down with chat
 * warnings. Draining evicts players until the level has no loaded chunks or thirty steps pass,
 * then hands over to SafariLevelSwap.swap and announces a fresh map to everyone.
 */
package dev.telvitor.common.cobblemonsafari.reset;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.structure.RestHousePrebuilder;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Une carte échue alors que des joueurs sont dedans n'est pas touchée instantanément. Un compte
 * à rebours les prévient, on les évacue à la fin, et la carte est fermée une fois la dimension
 * vidée.
 */
public final class LiveReset {

    /** Une étape par seconde. */
    private static final int TICKS_PER_STEP = 20;
    /** L'échéance n'est vérifiée qu'une fois par minute. */
    private static final int DUE_CHECK_SECONDS = 60;

    /**
     * IDLE watches for a due map; COUNTDOWN and DRAINING both make isClosing report true.
     */
    private enum Phase {
        IDLE, COUNTDOWN, DRAINING
    }

    /** Secondes restantes auxquelles les joueurs reçoivent un message. */
    private static final int[] WARNINGS = { 600, 300, 120, 60, 30, 10, 5, 4, 3, 2, 1 };

    /** Une carte longue à décharger n'est pas bloquante: on ferme quand même après trente secondes. */
    private static final int MAX_DRAIN_SECONDS = 30;

    /** Aucun chunk chargé justifie de fermer la carte. */
    private static final int DRAINED_CHUNKS = 0;

    private static Phase phase = Phase.IDLE;
    /**
     * Calls since the last step, from 0 to 19.
     */
    private static int ticks;
    /**
     * Steps since the last isDue poll.
     */
    private static int sinceDueCheck;
    /**
     * Cached isDue result; cleared when draining starts or LIVE mode is off.
     */
    private static boolean due;
    /**
     * Steps spent due with players inside, compared to maxWaitMinutes * 60.
     */
    private static int waited;
    /**
     * Seconds left during COUNTDOWN, then seconds already waited during DRAINING; startDrain
     * zeroes it between the two uses.
     */
    private static int seconds;

    private LiveReset() {}

    /**
     * Returns to IDLE with every counter zeroed, dropping any countdown or drain in progress
     * without swapping the level.
     */
    public static void reset() {
        phase = Phase.IDLE;
        ticks = 0;
        sinceDueCheck = 0;
        due = false;
        waited = 0;
        seconds = 0;
    }

    public static boolean isClosing() {
        return phase != Phase.IDLE;
    }

    /** @return le nombre de joueurs du Safari au moment de l'appel, ou -1 si une fermeture est déjà en cours. */
    public static int force(MinecraftServer server) {
        // A running countdown or drain is neither restarted nor shortened.
        if (phase != Phase.IDLE) {
            return -1;
        }
        List<ServerPlayer> inside = playersInside(server);
        int countdown = SafariConfigManager.get().reset.countdownSeconds;
        // Example: three players inside and countdownSeconds 60 start a countdown warned at 60 and
        // return 3; an empty dimension drains at once and returns 0.
        if (inside.isEmpty() || countdown == 0) {
            startDrain(server);
        } else {
            startCountdown(inside, countdown);
        }
        return inside.size();
    }

    public static void tick(MinecraftServer server) {
        // Only every twentieth call reaches the switch; the other nineteen return after
        // incrementing.
        if (++ticks < TICKS_PER_STEP) {
            return;
        }
        ticks = 0;
        switch (phase) {
            case IDLE -> waitForDue(server);
            case COUNTDOWN -> countDown(server);
            case DRAINING -> drain(server);
        }
    }

    private static void waitForDue(MinecraftServer server) {
        SafariConfig.Reset config = SafariConfigManager.get().reset;
        // Clearing due here means a later switch back to LIVE waits for a fresh poll before
        // acting.
        if (config.mode != ResetMode.LIVE) {
            due = false;
            return;
        }
        // Right after reset() the first poll comes on the sixtieth step, so a due map is noticed
        // up to a minute late.
        if (++sinceDueCheck >= DUE_CHECK_SECONDS) {
            sinceDueCheck = 0;
            boolean wasDue = due;
            due = SafariMapReset.isDue();
            // waited restarts only when the map turns due, so it keeps counting across later polls
            // that still report due.
            if (due && !wasDue) {
                waited = 0;
            }
        }
        if (!due) {
            return;
        }
        List<ServerPlayer> inside = playersInside(server);
        // Players leaving during the wait trigger this branch on the next step.
        if (inside.isEmpty()) {
            CobblemonSafari.LOGGER.info("Safari map reset due and the Safari is empty: resetting it now");
            startDrain(server);
        } else if (++waited >= config.maxWaitMinutes * 60) {
            CobblemonSafari.LOGGER.info("Safari map reset due for {} minutes with {} player(s) inside: forcing it",
                    config.maxWaitMinutes, inside.size());
            if (config.countdownSeconds == 0) {
                startDrain(server);
            } else {
                startCountdown(inside, config.countdownSeconds);
            }
        }
    }

    private static void startCountdown(List<ServerPlayer> inside, int countdown) {
        phase = Phase.COUNTDOWN;
        seconds = countdown;
        warn(inside, countdown);
    }

    private static void countDown(MinecraftServer server) {
        // Decrementing first, a countdown of 10 warns at 10 in startCountdown, then at 5, 4, 3, 2
        // and 1, and drains when it reaches 0.
        seconds--;
        List<ServerPlayer> inside = playersInside(server);
        if (seconds <= 0 || inside.isEmpty()) {
            startDrain(server);
            return;
        }
        // Only exact marks warn: a countdown of 45 warns at 45, then next at 30.
        for (int mark : WARNINGS) {
            if (seconds == mark) {
                warn(inside, seconds);
                return;
            }
        }
    }

    private static void warn(List<ServerPlayer> inside, int secondsLeft) {
        Component line = Component.translatable("cobblemon_safari.message.reset_countdown",
                        Ticks.format(Ticks.fromSeconds(secondsLeft)))
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : inside) {
            player.sendSystemMessage(line);
        }
    }

    private static void startDrain(MinecraftServer server) {
        // Phase changes before eviction, so isClosing already reports true while players are moved
        // out.
        phase = Phase.DRAINING;
        seconds = 0;
        due = false;
        evictAll(server);
        ServerLevel safari = SafariDimensions.level(server);
        if (safari != null) {
            // Rest-house prebuilding is released while the old level still exists.
            RestHousePrebuilder.release(safari);
        }
        RestHouses.reset();
    }

    private static void drain(MinecraftServer server) {
        // Eviction repeats every step to catch players who entered since draining began.
        evictAll(server);
        ServerLevel safari = SafariDimensions.level(server);
        boolean drained = safari == null || safari.getChunkSource().getLoadedChunksCount() <= DRAINED_CHUNKS;
        // seconds grows only while chunks remain loaded; after thirty such steps the swap happens
        // anyway.
        if (!drained && ++seconds < MAX_DRAIN_SECONDS) {
            return;
        }
        phase = Phase.IDLE;
        waited = 0;
        // A false result, map kept or no level, sends no message.
        if (SafariLevelSwap.swap(server)) {
            Component line = Component.translatable("cobblemon_safari.message.reset_done")
                    .withStyle(ChatFormatting.GREEN);
            // All online players are told, not only those who were inside.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.sendSystemMessage(line);
            }
        }
    }

    private static void evictAll(MinecraftServer server) {
        for (ServerPlayer player : playersInside(server)) {
            SafariSessionManager.evictForReset(player);
        }
    }

    private static List<ServerPlayer> playersInside(MinecraftServer server) {
        ServerLevel safari = SafariDimensions.level(server);
        // Returns a copy of the level's player list, or an empty list when the dimension is not
        // loaded.
        return safari == null ? List.of() : new ArrayList<>(safari.players());
    }
}
