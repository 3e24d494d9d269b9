package dev.telvitor.common.cobblemonsafari.session;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;

import dev.telvitor.common.cobblemonsafari.access.EntryResult;
import dev.telvitor.common.cobblemonsafari.capture.BallRules;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.loan.EscapeRopes;
import dev.telvitor.common.cobblemonsafari.loan.LoanedBalls;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.park.ParkBoundary;
import dev.telvitor.common.cobblemonsafari.park.SafariBorder;
import dev.telvitor.common.cobblemonsafari.reset.LiveReset;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.teleport.RestHouseTravel;
import dev.telvitor.common.cobblemonsafari.teleport.SafariTeleporter;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** The single source of truth for who is in the Safari and for how much longer. */
public final class SafariSessionManager {

    /**
     * Consistency pass every 20 ticks, about once a second.
     */
    private static final int CONSISTENCY_INTERVAL_TICKS = 20;
    /**
     * Idle timer resync every 100 ticks, about every five seconds, so client clocks don't drift
     * between events.
     */
    private static final int RESYNC_INTERVAL_TICKS = 100;
    private static final int WARNING_YELLOW_SECONDS = 300;
    private static final int WARNING_RED_SECONDS = 60;

    /**
     * Copy-on-write, so a listener added while another event is being delivered does not disturb
     * the loop.
     */
    private static final List<SafariSessionListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Last position seen outside the park, refreshed by each consistency pass; it is the fallback
     * destination when a player has no session return point.
     */
    private static final Map<UUID, ReturnPoint> LAST_OUTSIDE = new HashMap<>();

    /**
     * Players whose leave has been requested but not yet handled. The queue is drained at the
     * start of the next server tick — see
     * {@link #processLeaves(net.minecraft.server.MinecraftServer)}
     */
    private static final Queue<UUID> PENDING_LEAVES = new ConcurrentLinkedQueue<>();

    /**
     * Membership here means the player was last seen exempt, so tickSessions announces only on a
     * change.
     */
    private static final Set<UUID> FROZEN = new HashSet<>();
    private static final Set<UUID> RESTING = new HashSet<>();

    private static int tickCounter;

    private SafariSessionManager() {
    }

    public static void addListener(SafariSessionListener listener) {
        LISTENERS.add(listener);
    }

    @Nullable
    public static SafariSession getSession(ServerPlayer player) {
        return SafariSessionStore.get(player.getServer()).get(player.getUUID());
    }

    // ------------------------------------------------------------------ lifecycle: start

    /**
     * Start a hunt for {@code player}.
     *
     * @param durationTicks how long the clock runs; pass {@code <= 0} for an exempt player to
     *                      enter with no clock at all
     */
    public static EntryResult start(ServerPlayer player, int durationTicks, String source) {
        SafariSessionStore store = SafariSessionStore.get(player.getServer());

        // One session per player; a second entry is refused rather than replacing the running
        // clock.
        if (store.get(player.getUUID()) != null) {
            return EntryResult.denied(Component.translatable(key("message.already_inside")));
        }
        if (LiveReset.isClosing()) {
            return EntryResult.denied(Component.translatable(key("message.reset_closed")));
        }
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            return EntryResult.denied(Component.translatable(key("message.in_battle")));
        }

        // The exemption only ever removes the clock; a non-exempt player always gets a
        // clamped duration
        boolean exempt = durationTicks <= 0 && isClockExempt(player);
        // A non-exempt request of 0 or less still gets the 20-tick minimum, never a zero clock.
        int duration = exempt ? 0 : clampDuration(durationTicks);
        boolean arrivedInSafari = SafariDimensions.isSafari(player.level());
        // A player who is already in the Safari has no outside position, so the return point stays
        // null.
        ReturnPoint returnPoint = arrivedInSafari ? null : ReturnPoint.of(player);

        boolean loansBalls = SafariConfigManager.loanedBallItem() != null;
        // Without a configured loan item nothing is lent, and the session records 0.
        int loanedBalls = loansBalls ? SafariConfigManager.get().balls.loan.count : 0;
        SafariSession session = new SafariSession(player.getUUID(), duration, duration, returnPoint, source, loanedBalls);

        // Registered before the teleport; removed again if the arrival fails
        store.put(session);

        // The session is registered first so that anything reacting to the arrival already finds
        // it. If the teleport fails the entry is dropped and nothing is lent.
        if (!arrivedInSafari && !SafariTeleporter.sendIntoSafari(player)) {
            store.remove(player.getUUID());
            return EntryResult.denied(Component.translatable(key("message.no_arrival")));
        }

        SafariBorder.sendTo(player);

        int lentBalls = LoanedBalls.lend(player, loanedBalls);
        EscapeRopes.Lent rope = EscapeRopes.lend(player);

        boolean clockFrozen = isClockExempt(player);
        setFrozen(player.getUUID(), clockFrozen);
        // A frozen clock takes precedence, so a player is never both frozen and resting.
        setResting(player.getUUID(), !clockFrozen && isClockResting(player));

        SafariNetwork.sendTimer(player, session, isClockRunning(player));

        if (exempt) {
            player.sendSystemMessage(Component.translatable(key("message.entered_exempt")));
        } else {
            player.sendSystemMessage(Component.translatable(key("message.entered"), Ticks.format(duration)));
            if (clockFrozen) {
                player.sendSystemMessage(Component.translatable(key("message.clock_paused_exempt")));
            }
        }
        if (lentBalls > 0) {
            player.sendSystemMessage(Component.translatable(key("message.balls_lent"), lentBalls));
        } else if (!BallRules.carriesAllowed(player, SafariConfigManager.allowedBalls())) {
            player.sendSystemMessage(Component.translatable(key("message.no_allowed_balls")));
        }
        if (rope == EscapeRopes.Lent.GIVEN) {
            player.sendSystemMessage(Component.translatable(key("message.rope_lent")));
        } else if (rope == EscapeRopes.Lent.DROPPED) {
            player.sendSystemMessage(Component.translatable(key("message.rope_dropped")));
        }

        for (SafariSessionListener listener : LISTENERS) {
            listener.onStart(player, session);
        }
        return EntryResult.ok();
    }

    // ------------------------------------------------------------------ lifecycle: time

    public static int addTime(ServerPlayer player, int deltaTicks) {
        SafariSession session = getSession(player);
        if (session == null) {
            return -1;
        }
        // Widened to long so that a large delta cannot wrap. Remaining 100 and delta -500 gives
        // -400, which stores 0. Positive results are further capped by setTime.
        long updated = (long) session.remainingTicks() + deltaTicks;
        return setTime(player, (int) Math.max(0L, Math.min(Integer.MAX_VALUE, updated)));
    }

    /** Returns the new clock value, or -1 when the player has no session. */
    public static int setTime(ServerPlayer player, int ticks) {
        SafariSessionStore store = SafariSessionStore.get(player.getServer());
        SafariSession session = store.get(player.getUUID());
        if (session == null) {
            return -1;
        }
        int previous = session.remainingTicks();
        // The configured maximum caps the clock here. The value is stored as given up to that cap.
        session.setRemainingTicks(Math.min(ticks, SafariConfigManager.maxDurationTicks()));
        store.setDirty();

        // Give the client the new value immediately
        SafariNetwork.sendTimer(player, session, isClockRunning(player));
        for (SafariSessionListener listener : LISTENERS) {
            listener.onTimeChanged(player, session, previous);
        }
        return session.remainingTicks();
    }

    // ------------------------------------------------------------------ lifecycle: end

    /**
     * End the player's session: teleport them out (when the reason asks for it and they are in
     * the Safari), take back anything loaned, say goodbye. Safe to call when there is no
     * session — returns {@code false} and does nothing.
     */
    public static boolean end(ServerPlayer player, SessionEndReason reason) {
        // Removed first, so a listener or nested call during the goodbye already sees no session.
        SafariSession session = SafariSessionStore.get(player.getServer()).remove(player.getUUID());
        if (session == null) {
            return false;
        }

        SafariNetwork.sendNoSession(player);

        // The player is moved only when the reason asks for it and the player is still in the
        // Safari.
        if (reason.teleportsOut && SafariDimensions.isSafari(player.level())) {
            SafariTeleporter.sendOut(player, session.returnPoint());
        }

        // Reclaim runs whether or not the player was teleported
        int balls = LoanedBalls.reclaim(player);
        EscapeRopes.reclaim(player);

        player.sendSystemMessage(Component.translatable(reason.translationKey()));
        player.sendSystemMessage(SafariRecap.build(player, session, balls));

        for (SafariSessionListener listener : LISTENERS) {
            listener.onEnd(player, session, reason);
        }
        return true;
    }

    // ------------------------------------------------------------------ events

    /** Rules first, then the timer state of the player's session, if any. */
    public static void onPlayerJoin(ServerPlayer player) {
        // The return point recorded before the disconnect is stale; the next consistency
        // pass records a fresh one
        LAST_OUTSIDE.remove(player.getUUID());

        SafariNetwork.sendRules(player);
        if (SafariDimensions.isSafari(player.level())) {
            SafariBorder.sendTo(player);
        }
        SafariSession session = getSession(player);
        if (session != null) {
            SafariNetwork.sendTimer(player, session, isClockRunning(player));
        } else {
            SafariNetwork.sendNoSession(player);
        }
    }

    /** Sends a player who joined inside the park without a session back to world spawn. */
    public static void settleJoined(ServerPlayer player) {
        if (getSession(player) == null && SafariDimensions.isSafari(player.level())) {
            SafariTeleporter.sendToWorldSpawn(player);
            player.sendSystemMessage(Component.translatable(key("message.no_session")));
        }
    }

    public static void recordCatch(ServerPlayer player, CatchRecord record) {
        SafariSessionStore store = SafariSessionStore.get(player.getServer());
        SafariSession session = store.get(player.getUUID());
        if (session == null) {
            return;
        }
        session.recordCatch(record);
        store.setDirty();
        for (SafariSessionListener listener : LISTENERS) {
            listener.onCatch(player, session, record);
        }
    }

    /**
     * Accumulate the tallies the recap shows. Only points earned and missions completed are
     * counted on the session; every other stat is ignored here.
     */
    public static void recordStat(ServerPlayer player, ResourceLocation stat, int amount) {
        // Zero or negative amounts never change the tallies.
        if (amount <= 0 || player.getServer() == null) {
            return;
        }
        boolean points = stat.equals(SafariStatistics.POINTS_EARNED);
        if (!points && !stat.equals(SafariStatistics.MISSIONS_COMPLETED)) {
            return;
        }
        SafariSessionStore store = SafariSessionStore.get(player.getServer());
        SafariSession session = store.get(player.getUUID());
        if (session == null) {
            return;
        }
        if (points) {
            session.addPointsEarned(amount);
        } else {
            // A completed mission counts once per call, whatever the amount.
            session.addMissionCompleted();
        }
        store.setDirty();
    }

    /**
     * Command entry: "end now, recap, send me back", even when the player has no session.
     *
     * Nothing is done here directly: the request is queued and acted on in
     * {@link #tick(net.minecraft.server.MinecraftServer)}, at the start of the next tick.
     */
    public static void requestLeave(ServerPlayer player) {
        // Duplicate requests are harmless, because the second end finds no session.
        PENDING_LEAVES.add(player.getUUID());
    }

    private static void processLeaves(net.minecraft.server.MinecraftServer server) {
        UUID playerId;
        while ((playerId = PENDING_LEAVES.poll()) != null) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) {
                continue; // no longer online
            }
            // end returns false when there is no session. In that case only a player still inside
            // the park is sent out.
            if (!end(player, SessionEndReason.VOLUNTARY) && SafariDimensions.isSafari(player.level())) {
                // No session but still inside the park: send the player out anyway
                SafariTeleporter.sendToWorldSpawn(player);
                player.sendSystemMessage(Component.translatable(SessionEndReason.VOLUNTARY.translationKey()));
            }
        }
    }

    /** Death inside the Safari ends the hunt. */
    public static void onPlayerDeath(ServerPlayer player) {
        if (SafariDimensions.isSafari(player.level())) {
            end(player, SessionEndReason.DEATH);
        }
    }

    // ------------------------------------------------------------------ per-tick duties

    public static void tick(net.minecraft.server.MinecraftServer server) {
        tickCounter++;

        // Leaves run before the clocks tick, so a player who asked to leave is not also expired on
        // the same tick.
        if (!PENDING_LEAVES.isEmpty()) {
            processLeaves(server);
        }

        SafariSessionStore store = SafariSessionStore.get(server);
        if (!store.isEmpty()) {
            tickSessions(server, store);
        }

        // Whatever missed the events is caught here
        if (tickCounter % CONSISTENCY_INTERVAL_TICKS == 0) {
            enforceConsistency(server, store);
        }
    }

    private static void tickSessions(MinecraftServer server, SafariSessionStore store) {
        SafariConfig config = SafariConfigManager.get();
        boolean resyncTick = tickCounter % RESYNC_INTERVAL_TICKS == 0;
        boolean dirty = false;
        // Collected during the iteration, acted on after it: ending a session mutates the store
        List<ServerPlayer> expired = new ArrayList<>();

        for (SafariSession session : store.all()) {
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId());
            // An offline player is treated as outside, which covers the freeze, the rest and the
            // expiry checks.
            boolean inSafari = player != null && SafariDimensions.isSafari(player.level());

            boolean frozen = inSafari && isClockExempt(player);
            // setFrozen is true only on a transition, so announcements happen once per change.
            if (inSafari && setFrozen(session.playerId(), frozen)) {
                announceFrozen(player, session, frozen);
            }

            // Only checked while not frozen: a frozen player's sheltering is moot
            boolean resting = inSafari && !frozen && isClockResting(player);
            // A change of resting sends the new running state at once; while frozen the freeze
            // message already covers it.
            if (inSafari && setResting(session.playerId(), resting) && !frozen) {
                SafariNetwork.sendTimer(player, session, !resting);
            }

            boolean counts = (inSafari && !frozen && !resting)
                    || (player == null && !config.hunt.timer.pauseWhileOffline);
            if (counts && session.remainingTicks() > 0) {
                session.tickDown();
                dirty = true;
                // The warning is checked against the value after the decrement, so each warning
                // tick fires exactly once per pass through it.
                if (inSafari && SafariConfigManager.warningTicks().contains(session.remainingTicks())) {
                    player.sendSystemMessage(Component.translatable(
                            key("message.time_warning"), Ticks.format(session.remainingTicks()))
                            .withStyle(warningColour(session.remainingTicks())));
                }
            }

            // A frozen clock keeps its value and does not end the hunt
            if (inSafari && !frozen && session.remainingTicks() == 0) {
                expired.add(player);
            } else if (inSafari && resyncTick) {
                SafariNetwork.sendTimer(player, session, !frozen && !resting);
            }
        }

        if (dirty) {
            store.setDirty();
        }
        for (ServerPlayer player : expired) {
            // Re-fetched because an earlier end in this loop, or a listener, may already have
            // removed the session.
            handleTimeUp(player, store.get(player.getUUID()));
        }
    }

    private static void handleTimeUp(ServerPlayer player, @Nullable SafariSession session) {
        if (session == null) {
            return;
        }
        boolean inBattle = BattleRegistry.getBattleByParticipatingPlayer(player) != null;
        // The grace is spent one tick per call. With a grace of 600 ticks, a battling player has
        // about 30 seconds before the hunt ends regardless.
        if (inBattle && session.graceTicksUsed() < SafariConfigManager.battleGraceTicks()) {
            // A battling player gets a finite grace before the hunt ends
            if (!session.isTimeUpAnnounced()) {
                // Announced only once, although this branch runs every tick of the grace.
                session.markTimeUpAnnounced();
                SafariNetwork.sendTimer(player, session, false);
                player.sendSystemMessage(Component.translatable(key("message.time_up_after_battle")));
            }
            session.consumeGraceTick();
            return;
        }
        end(player, SessionEndReason.EXPIRED);
    }

    /** Brings every online player's state in line with their session and location. */
    private static void enforceConsistency(MinecraftServer server, SafariSessionStore store) {
        SafariBorder.enforce(server);
        // Copy so the loop is unaffected by players being moved or ended while it runs
        List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        for (ServerPlayer player : players) {
            boolean inSafari = SafariDimensions.isSafari(player.level());
            boolean hasSession = store.get(player.getUUID()) != null;
            boolean exempt = isClockExempt(player);

            // Loans are reclaimed whenever the player is outside the Safari
            if (!inSafari) {
                // Reclaiming is repeated every pass, so loans that escaped the end of a session
                // are still recovered.
                LoanedBalls.reclaim(player);
                EscapeRopes.reclaim(player);
            }

            // Only ever recorded outside the park
            if (!inSafari) {
                LAST_OUTSIDE.put(player.getUUID(), ReturnPoint.of(player));
            }

            // Exempt players may stay in the Safari without a session. Everyone else is sent to
            // the last outside position, which may be absent.
            if (inSafari && !hasSession && !exempt) {
                // A player found here with no session is not entitled to be here
                SafariTeleporter.sendOut(player, LAST_OUTSIDE.get(player.getUUID()));
                player.sendSystemMessage(Component.translatable(key("message.no_session")));
            } else if (!inSafari && hasSession) {
                // A session holder found outside the park has left by some other route. LEFT does
                // not teleport, because the player is already out.
                end(player, SessionEndReason.LEFT);
            } else if (inSafari && !exempt && ParkBoundary.isOutside(player.getX(), player.getZ())) {
                // An exempt player may stay outside the park's footprint
                ParkBoundary.pullBack(player);
            }
        }

        // Drop bookkeeping for players who are gone
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : players) {
            online.add(player.getUUID());
        }
        // Keys are kept only for players in this pass's snapshot, so the maps do not grow with
        // departed players.
        LAST_OUTSIDE.keySet().retainAll(online);
        FROZEN.retainAll(online);
        RESTING.retainAll(online);
    }

    /**
     * Evict a player for a structure reset: stop their battle first, then end the session.
     * Reclaim of balls/ropes runs inside {@code end}.
     */
    public static void evictForReset(ServerPlayer player) {
        // The battle is stopped before the session ends, so end never runs against a player still
        // in a battle.
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle != null) {
            battle.stop();
        }
        if (!end(player, SessionEndReason.MAP_RESET)) {
            // No session: still send the player out
            SafariTeleporter.sendOut(player, LAST_OUTSIDE.get(player.getUUID()));
            player.sendSystemMessage(Component.translatable(SessionEndReason.MAP_RESET.translationKey()));
        }
    }

    // ------------------------------------------------------------------ clock rules

    /**
     * Whether the player's hunt clock is frozen: creative and spectator players, when the
     * config exempts them.
     */
    public static boolean isClockExempt(ServerPlayer player) {
        return SafariConfigManager.get().hunt.exemptCreativeAndSpectator
                && (player.isCreative() || player.isSpectator());
    }

    /**
     * Whether the hunt clock is stopped right now without the player having asked for it:
     * while travelling between rest houses, or while standing in a built rest house, each as
     * the config allows.
     */
    public static boolean isClockResting(ServerPlayer player) {
        SafariConfig.Timer config = SafariConfigManager.get().hunt.timer;
        if (config.pauseDuringTravel && RestHouseTravel.isTravelling(player)) {
            return true;
        }
        if (!config.pauseInRestHouses) {
            return false;
        }
        // The site under the feet only counts while built
        RestHouses.HouseSite site = RestHouses.siteAt(player.getBlockX(), player.getBlockY(), player.getBlockZ(), 0);
        return site != null && site.built();
    }

    /** Whether the clock moves: in the Safari, not exempt, not resting. */
    private static boolean isClockRunning(ServerPlayer player) {
        // This mirrors the per-tick rule for a present player; offline counting is handled
        // separately in tickSessions.
        return SafariDimensions.isSafari(player.level())
                && !isClockExempt(player)
                && !isClockResting(player);
    }

    private static boolean setFrozen(UUID playerId, boolean frozen) {
        // Returns true only when membership actually changed.
        return frozen ? FROZEN.add(playerId) : FROZEN.remove(playerId);
    }

    private static boolean setResting(UUID playerId, boolean resting) {
        return resting ? RESTING.add(playerId) : RESTING.remove(playerId);
    }

    /** Tells the player their clock was frozen or resumed. */
    private static void announceFrozen(ServerPlayer player, SafariSession session, boolean frozen) {
        SafariNetwork.sendTimer(player, session, !frozen);
        if (frozen) {
            player.sendSystemMessage(Component.translatable(key("message.clock_paused_exempt")));
        } else if (session.remainingTicks() > 0) {
            player.sendSystemMessage(Component.translatable(key("message.clock_resumed"),
                    Ticks.format(session.remainingTicks())));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Minimum 1 second: a zero clock must be unreachable by construction. */
    private static int clampDuration(int ticks) {
        // Twenty ticks is one second. A request of 5 gives 20, and anything above the configured
        // maximum gives the maximum.
        return Math.max(Ticks.PER_SECOND, Math.min(ticks, SafariConfigManager.maxDurationTicks()));
    }

    private static ChatFormatting warningColour(int remainingTicks) {
        // Rounded up, so 1201 ticks is 61 seconds and shows yellow, while 1200 ticks is 60 seconds
        // and shows red.
        int seconds = Ticks.toSecondsCeil(remainingTicks);
        if (seconds <= WARNING_RED_SECONDS) {
            return ChatFormatting.RED;
        }
        if (seconds <= WARNING_YELLOW_SECONDS) {
            return ChatFormatting.YELLOW;
        }
        return ChatFormatting.WHITE;
    }

    private static String key(String path) {
        // All of this class's messages share this namespace.
        return "cobblemon_safari." + path;
    }
}
